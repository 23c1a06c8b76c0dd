/*
 * Implements the JPA EntityManager contract with nothing behind it. Methods that change or load
 * entities return at once without effect. Every lookup, query-factory and accessor method returns
 * null, and contains and isOpen report false. No fields are kept, so calls may come in any order
 * and no call changes what a later call returns.
 */
package epos.qnode.dummy;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.FlushModeType;
import javax.persistence.LockModeType;
import javax.persistence.Query;

public class DummyEntityManager implements EntityManager{

  @Override
  public void persist(Object entity) {
    
  }

  @Override
  public <T> T merge(T entity) {
    // The caller gets null rather than a managed copy, so code that uses the merged entity must
    // handle null.
    return null;
  }

  @Override
  public void remove(Object entity) {
    
  }

  @Override
  public <T> T find(Class<T> entityClass, Object primaryKey) {
    // Returns null for every key, which is also the JPA result for an entity that does not exist.
    return null;
  }

  @Override
  public <T> T getReference(Class<T> entityClass, Object primaryKey) {
    return null;
  }

  @Override
  public void flush() {
    
  }

  @Override
  public void setFlushMode(FlushModeType flushMode) {
    
  }

  @Override
  public FlushModeType getFlushMode() {
    return null;
  }

  @Override
  public void lock(Object entity, LockModeType lockMode) {
    
  }

  @Override
  public void refresh(Object entity) {
    
  }

  @Override
  public void clear() {
    
  }

  @Override
  public boolean contains(Object entity) {
    // Every entity is reported as unmanaged, which matches persist doing nothing.
    return false;
  }

  @Override
  public Query createQuery(String qlString) {
    return null;
  }

  @Override
  public Query createNamedQuery(String name) {
    return null;
  }

  @Override
  public Query createNativeQuery(String sqlString) {
    return null;
  }

  @Override
  public Query createNativeQuery(String sqlString, Class resultClass) {
    return null;
  }

  @Override
  public Query createNativeQuery(String sqlString, String resultSetMapping) {
    return null;
  }

  @Override
  public void joinTransaction() {
    
  }

  @Override
  public Object getDelegate() {
    return null;
  }

  @Override
  public void close() {
    
  }

  @Override
  public boolean isOpen() {
    // Reports the manager as closed even though close has done nothing, so callers that check
    // isOpen first will not use it.
    return false;
  }

  @Override
  public EntityTransaction getTransaction() {
    // No transaction object is ever returned, so callers must not dereference the result.
    return null;
  }
}
