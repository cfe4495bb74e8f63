package unnamed;

import examinations302.entities.BlankPanel;
import examinations302.entities.RegisterExaminations;

import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

import ru.medsoftpro.util.ComponentsManager;

/**
 * Saves and restores the texts of a Swing panel's named components. They are kept as a serialized
 * map in the BlankPanel entries of RegisterExaminations.
 */
public class PanelStateStore {

    /**
     * Восстановление состояния для указанной панели
     * @param registerExaminations
     * @param namePanel
     * @param panel 
     */
    public final void restorePanel(RegisterExaminations registerExaminations, String namePanel, Container panel) {
        BlankPanel currentBlankPanel;
        // Without a saved entry for this name, the panel is left as is.
        if (((currentBlankPanel = findBlankPanel(registerExaminations, namePanel)) != null)) {
            applyPanelText(panel, currentBlankPanel.getPanel());
        }
    }

    /**
     * Сохранение состояния для указанной панели
     * @param registerExaminations
     * @param namePanel
     * @param panel 
     */
    public final void savePanel(RegisterExaminations registerExaminations, String namePanel, Container panel) {
        String stPanel = capturePanelText(panel);

        BlankPanel blankPanel;
        // An existing entry is reused by name, otherwise a new one is appended. The entry owns the
        // link to the register, so the entry itself is saved.
        if ((blankPanel = findBlankPanel(registerExaminations, namePanel)) == null) {
            blankPanel = new BlankPanel();
            blankPanel.setRegisterExaminations(registerExaminations);
            registerExaminations.getListBlankPanel().add(blankPanel);
        }
        blankPanel.setPanelName(namePanel);
        blankPanel.setPanel(stPanel);

        ExaminationDao.saveOrUpdateEntity(blankPanel);
    }

    /**
     * Нахождение объекта с сохранённым состоянием панели
     * @param registerExamination
     * @param namePanel
     * @return 
     */
    private static BlankPanel findBlankPanel(RegisterExaminations registerExamination,
            String namePanel) {
        List<BlankPanel> list = registerExamination.getListBlankPanel();
        BlankPanel currentBlankPanel = null;
        // With duplicate names, the last match wins.
        for (BlankPanel blankPanel : list) {
            if (blankPanel.getPanelName().equals(namePanel)) {
                currentBlankPanel = blankPanel;
            }
        }
        return currentBlankPanel;
    }

    /**
     * Захват состояния для указанной панели
     * @param panel
     * @return 
     */
    public static String capturePanelText(Container panel) {
        ComponentsManager comps = new ComponentsManager(panel);
        Map<String, JComponent> mapComps = comps.getMapComponents();
        // Must stay a HashMap of Strings, because deserialize resolves no other classes.
        Map<String, String> mapVal = new HashMap<>();
        for (String name : mapComps.keySet()) {
            mapVal.put(name, comps.getTextFromComponent(name));
        }
        return serialize(mapVal);
    }

    public static void applyPanelText(Container panel, String st) {
        ComponentsManager comps = new ComponentsManager(panel);
        Map<String, String> mapVal = (Map<String, String>) deserialize(st);
        for (String name : mapVal.keySet()) {
            comps.setTextToComponent(name, mapVal.get(name));
        }
    }

    /**
     * The stored text of one named component in a string made by capturePanelText; empty when the
     * string is null or empty (no result yet), null when it has no such name.
     */
    public static String getFieldValue(String name, String st) {
        if (st == null || st.isEmpty()) {
            return "";
        }
        Map<String, String> mapVal = (Map<String, String>) deserialize(st);
        return mapVal == null ? null : mapVal.get(name);
    }

    /**
     * Serialize the object passed in
     *
     * @param object
     * @return
     */
    private static String serialize(Object object) {
        ByteArrayOutputStream byteOut;
        ObjectOutputStream output = null;
        String s = null;

        try {
            byteOut = new ByteArrayOutputStream();
            output = new ObjectOutputStream(byteOut);

            output.writeObject(object);
            // ISO-8859-1 maps each byte 0 to 255 to one char, so the bytes survive the round trip
            // through String unchanged.
            s = new String(byteOut.toByteArray(), "ISO-8859-1");
            output.close();
        } catch (IOException ex) {
            Logger.getLogger(PanelStateStore.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                output.close();
            } catch (IOException ex) {
                Logger.getLogger(PanelStateStore.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return s;
    }

    /**
     * De-serialize the ISO-8859-1 String (data) passed in
     *
     * @param st
     * @return
     */
    private static Object deserialize(String st) {
        Object result = null;
        ObjectInputStream input;
        ByteArrayInputStream byteIn = null;

        try {
            // Reverses the ISO-8859-1 mapping used by serialize, restoring the exact bytes.
            byteIn = new ByteArrayInputStream(st.getBytes("ISO-8859-1"));
            input = new ObjectInputStream(byteIn) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    // Only HashMap and String may be resolved. Any other class in the stream
                    // throws InvalidClassException, which is logged and leaves the result null.
                    String name = desc.getName();
                    if (!name.equals(HashMap.class.getName())
                            && !name.equals(String.class.getName())) {
                        throw new InvalidClassException(name, "Unexpected class in panel state");
                    }
                    return super.resolveClass(desc);
                }
            };

            // Read the serialized data and transform it
            // into a Java object
            result = input.readObject();
            input.close();
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(PanelStateStore.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(PanelStateStore.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(PanelStateStore.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                byteIn.close();
            } catch (IOException ex) {
                Logger.getLogger(PanelStateStore.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return result;
    }
}
