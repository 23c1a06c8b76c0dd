/*
 * Builds a label and editor pair for each @Property field of the bean's class and its
 * superclasses, with subclass fields first. Fields with choices get a combo box and boolean fields
 * without choices a check box; other fields are skipped. Edits go through set, which calls the
 * setter named after the field, so a field count is set by setCount with the field's type.
 */
package epos.ui.util;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the {@link Property} fields of an object for choosing; a choice is set through the field's
 * setter.
 */
public class PropertyPanel extends JPanel {

    public PropertyPanel(final Object bean) throws Exception {
        // Zero rows lets the grid grow one row per label and editor pair.
        super(new GridLayout(0, 2, 4, 4));
        for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
            for (final Field field : c.getDeclaredFields()) {
                Property property = field.getAnnotation(Property.class);
                if (property == null)
                    continue;
                field.setAccessible(true);
                final JComponent editor;
                // When both are given, collectionList overrides collection.
                if (property.collectionList().length() > 0 || property.collection().length > 0) {
                    Object[] choices = property.collection();
                    // The named method must be public, take no arguments and return a List; it is
                    // looked up on the bean's runtime class.
                    if (property.collectionList().length() > 0)
                        choices = ((List<?>) bean.getClass().getMethod(property.collectionList()).invoke(bean)).toArray();
                    // With no value yet the first choice is taken, so the box shows what is used.
                    if (field.get(bean) == null && choices.length > 0)
                        set(bean, field, choices[0]);
                    final JComboBox box = new JComboBox(choices);
                    // Selected before the listener is attached, so showing the panel does not call
                    // the setter again.
                    box.setSelectedItem(field.get(bean));
                    box.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            set(bean, field, box.getSelectedItem());
                        }
                    });
                    editor = box;
                } else if (field.getType() == boolean.class) {
                    // getBoolean needs a primitive boolean field; a Boolean field without choices
                    // falls to the skip below.
                    final JCheckBox check = new JCheckBox("", field.getBoolean(bean));
                    check.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            set(bean, field, check.isSelected());
                        }
                    });
                    editor = check;
                } else {
                    continue;
                }
                add(new JLabel(property.value()));
                add(editor);
            }
        }
    }

    /**
     * Any failure, such as a missing setter, is rethrown as IllegalStateException from the edit
     * event.
     */
    private static void set(Object bean, Field field, Object value) {
        String name = field.getName();
        try {
            // The setter is matched on the field's declared type; for a boolean field the Boolean
            // from the check box is unboxed by invoke.
            bean.getClass().getMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), field.getType())
                    .invoke(bean, value);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to set " + name, e);
        }
    }
}
