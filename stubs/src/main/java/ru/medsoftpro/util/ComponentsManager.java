// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.persistence.Column;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import org.hibernate.Hibernate;

/**
 * Finds the named components under a container and moves values between them and an entity:
 * a component named like the {@code @Column(name=...)} of an entity field holds that field.
 */
public class ComponentsManager {

    private final Map<String, JComponent> components = new LinkedHashMap<>();

    public ComponentsManager(Container root) {
        collect(root);
    }

    private void collect(Container c) {
        for (Component child : c.getComponents()) {
            String name = child.getName();
            if (child instanceof JComponent && name != null && !name.isEmpty() && !name.contains(".")) {
                components.putIfAbsent(name, (JComponent) child);
            }
            if (child instanceof Container && !(child instanceof JComboBox || child instanceof JSpinner
                    || child instanceof JTable || child instanceof JTextComponent)) {
                collect((Container) child);
            }
        }
    }

    public Map<String, JComponent> getMapComponents() {
        return components;
    }

    public JComponent getComponent(String name) {
        return components.get(name);
    }

    public JComboBox getComboBox(String name) {
        return (JComboBox) components.get(name);
    }

    /** The text a component shows: dates as dd.MM.yyyy, combos their item, check boxes true/false; else "". */
    public String getTextFromComponent(String name) {
        JComponent c = components.get(name);
        if (c instanceof SDataTextField) {
            return ((SDataTextField) c).getStringValue();
        }
        if (c instanceof STimeTextField) {
            Object v = ((STimeTextField) c).getValue();
            return v == null ? "" : v.toString();
        }
        if (c instanceof JTextComponent) {
            return ((JTextComponent) c).getText();
        }
        if (c instanceof JComboBox) {
            Object item = selected((JComboBox) c);
            return item == null ? "" : item.toString();
        }
        if (c instanceof JToggleButton) {
            return Boolean.toString(((AbstractButton) c).isSelected());
        }
        return "";
    }

    /** Puts text as given by getTextFromComponent back into the component. */
    public void setTextToComponent(String name, String text) {
        JComponent c = components.get(name);
        if (c instanceof SDataTextField) {
            ((SDataTextField) c).setValue(text);
        } else if (c instanceof STimeTextField) {
            ((STimeTextField) c).setValue(text);
        } else if (c instanceof JTextComponent) {
            ((JTextComponent) c).setText(text);
        } else if (c instanceof JComboBox) {
            ((JComboBox) c).setSelectedItem(text == null || text.isEmpty() ? null : text);
        } else if (c instanceof JToggleButton) {
            ((AbstractButton) c).setSelected(Boolean.parseBoolean(text));
        }
    }

    public void clearFields() {
        for (JComponent c : components.values()) {
            if (c instanceof JComboBox) {
                ((JComboBox) c).setSelectedIndex(-1);
            } else if (c instanceof JToggleButton) {
                ((AbstractButton) c).setSelected(false);
            } else if (c instanceof JTextComponent) {
                setTextToComponent(c.getName(), "");
            }
        }
    }

    public void fillFieldsFromEntity(Object entity) {
        Object e = Hibernate.unproxy(entity);
        for (Class<?> k = e.getClass(); k != null; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                JComponent c = componentFor(f);
                if (c != null) {
                    try {
                        f.setAccessible(true);
                        put(c, f.get(e));
                    } catch (IllegalAccessException ex) {
                        throw new IllegalStateException(ex);
                    }
                }
            }
        }
    }

    public void fillEntityFromFields(Object entity) {
        Object e = Hibernate.unproxy(entity);
        for (Class<?> k = e.getClass(); k != null; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                JComponent c = componentFor(f);
                if (c != null) {
                    try {
                        f.setAccessible(true);
                        f.set(e, take(c, f.getType()));
                    } catch (IllegalAccessException ex) {
                        throw new IllegalStateException(ex);
                    } catch (IllegalArgumentException ex) {
                        // a value the field can't hold (e.g. no number typed into an int) leaves it unchanged
                    }
                }
            }
        }
    }

    private JComponent componentFor(Field f) {
        Column col = f.getAnnotation(Column.class);
        return col == null ? null : components.get(col.name());
    }

    /** The chosen item; for an editable combo the text being typed. */
    private static Object selected(JComboBox box) {
        return box.isEditable() ? box.getEditor().getItem() : box.getSelectedItem();
    }

    private static void put(JComponent c, Object v) {
        if (c instanceof JComboBox) {
            JComboBox box = (JComboBox) c;
            if (v instanceof Integer) {
                int i = (Integer) v;
                box.setSelectedIndex(i >= 0 && i < box.getItemCount() ? i : -1);
            } else {
                box.setSelectedItem(v);
            }
        } else if (c instanceof JToggleButton) {
            ((AbstractButton) c).setSelected(Boolean.TRUE.equals(v) || "true".equals(v));
        } else if (c instanceof SDataTextField) {
            ((SDataTextField) c).setDateValue(v instanceof Date ? (Date) v : SUtil.getStringDate(v == null ? null : v.toString()));
        } else if (c instanceof STimeTextField) {
            ((STimeTextField) c).setValue(v == null ? null : v.toString());
        } else if (c instanceof JTextComponent) {
            String t = v == null ? "" : v instanceof Date ? new SimpleDateFormat("dd.MM.yyyy").format((Date) v) : v.toString();
            ((JTextComponent) c).setText(t);
        }
    }

    private static Object take(JComponent c, Class<?> type) {
        if (c instanceof JComboBox) {
            JComboBox box = (JComboBox) c;
            if (type == Integer.class || type == int.class) {
                return box.getSelectedIndex() < 0 ? null : box.getSelectedIndex();
            }
            Object item = selected(box);
            return type == String.class ? convert(item == null ? null : item.toString(), type) : item;
        }
        if (c instanceof JToggleButton) {
            boolean b = ((AbstractButton) c).isSelected();
            return type == String.class ? Boolean.toString(b) : b;
        }
        String t;
        if (c instanceof SDataTextField) {
            t = ((SDataTextField) c).getStringValue();
        } else if (c instanceof STimeTextField) {
            Object v = ((STimeTextField) c).getValue();
            t = v == null ? "" : v.toString();
        } else if (c instanceof JTextComponent) {
            t = ((JTextComponent) c).getText();
        } else {
            return null;
        }
        return convert(t, type);
    }

    private static Object convert(String t, Class<?> type) {
        if (t == null || t.trim().isEmpty()) {
            return null;
        }
        String s = t.trim();
        try {
            if (type == Date.class) {
                return SUtil.getStringDate(s);
            } else if (type == Integer.class || type == int.class) {
                return Integer.valueOf(s);
            } else if (type == Long.class || type == long.class) {
                return Long.valueOf(s);
            } else if (type == Float.class || type == float.class) {
                return Float.valueOf(s.replace(',', '.'));
            } else if (type == Double.class || type == double.class) {
                return Double.valueOf(s.replace(',', '.'));
            } else if (type == BigDecimal.class) {
                return new BigDecimal(s.replace(',', '.'));
            } else if (type == Boolean.class || type == boolean.class) {
                return Boolean.valueOf(s);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return t;
    }

    /** Tells the listener, with the component's name, about every change in a mapped component. */
    public void fillListeners(InterformListener listener) {
        for (Map.Entry<String, JComponent> en : components.entrySet()) {
            String name = en.getKey();
            JComponent c = en.getValue();
            if (c instanceof JTextComponent) {
                ((JTextComponent) c).getDocument().addDocumentListener(new DocumentListener() {
                    public void insertUpdate(DocumentEvent e) {
                        listener.action(name);
                    }

                    public void removeUpdate(DocumentEvent e) {
                        listener.action(name);
                    }

                    public void changedUpdate(DocumentEvent e) {
                    }
                });
            } else if (c instanceof JComboBox) {
                ((JComboBox) c).addActionListener(e -> listener.action(name));
            } else if (c instanceof JToggleButton) {
                ((AbstractButton) c).addItemListener(e -> listener.action(name));
            }
        }
    }
}
