package epos.qnode.jpa;

import oracle.toplink.essentials.platform.database.DatabasePlatform;

/**
 * Platform of the workspace's H2 database. A removed node removes its views, runs, property sets
 * and children itself (QNode.preRemove) and the unit of work deletes those rows in no fixed order,
 * so the tables get no foreign key constraints.
 */
public class H2Platform extends DatabasePlatform {

    /**
     * Returning false means the generated schema has no foreign key constraints.
     */
    @Override
    public boolean supportsForeignKeyConstraints() {
        return false;
    }
}
