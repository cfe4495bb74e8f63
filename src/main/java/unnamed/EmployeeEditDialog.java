/*
 * Builds a modal Swing form for one employee's surname, name, patronymic, access level, post,
 * specialty and password. The form saves nothing itself: its OK button passes control to the
 * listener given to the constructor, which reads the package-visible fields directly and decides
 * whether to save, keep the form open or dispose it. The chosen access level controls which
 * dependent inputs are usable, through updateFieldStates, which runs on each level change and
 * again just before the dialog is shown. The specialty list is read from the database once, when
 * the dialog is built.
 */
package unnamed;

import examinations302.entities.SpecOperator;
import examinations302.utilities.HibernateUtil;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ListDataListener;
import javax.swing.text.AbstractDocument;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.FirstUcaseFilter;
import ru.medsoftpro.util.InterformListener;

public final class EmployeeEditDialog extends JDialog {

    /**
     * Receives the OK click. It is assigned only after initComponents has wired the button, which
     * works because the button's handler reads this field at click time, not during wiring.
     */
    private final InterformListener observer;
    private JButton okButton;
    /**
     * Package-private, like the text fields and the specialty combo, so the owning panel can read
     * and set these controls directly.
     */
    JComboBox levelCombo;
    JComboBox specOperatorCombo;
    private JLabel patronymicLabel;
    private JLabel surnameLabel;
    private JLabel levelLabel;
    private JLabel nameLabel;
    private JLabel specLabel;
    private JLabel titleLabel;
    private JLabel passwordLabel;
    private JLabel postLabel;
    private JPanel panel;
    private JSeparator bottomSeparator;
    private JSeparator topSeparator;
    JTextField nameField;
    private JPasswordField passwordField;
    JTextField patronymicField;
    JTextField postField;
    JTextField surnameField;

    /**
     * Modal because super receives true, so showDialog blocks its caller until the dialog is
     * disposed.
     */
    public EmployeeEditDialog(Dialog parent, InterformListener observer) {
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
        this.observer = observer;

        //вводим в ручных текстовых полях форматирование в Title Case
        ((AbstractDocument) surnameField.getDocument()).setDocumentFilter(new FirstUcaseFilter());
        ((AbstractDocument) nameField.getDocument()).setDocumentFilter(new FirstUcaseFilter());
        ((AbstractDocument) patronymicField.getDocument()).setDocumentFilter(new FirstUcaseFilter());

        //выпадающие списки
        levelCombo.removeAllItems();
        // Replaces the placeholder items from initComponents. Each entry's position matters
        // elsewhere: index 1 unlocks the post field, index 2 unlocks the specialty list, and the
        // caller's validation checks the same indexes. Adding the first item to the emptied list
        // selects it, which fires the level listener.
        levelCombo.addItem("Администратор программы");
        levelCombo.addItem("Председатель ВК");
        levelCombo.addItem("Специалист");
        levelCombo.addItem("Оператор");
        levelCombo.addItem("Для чтения");
        levelCombo.addItem("Экономист");

        // Swaps the placeholder model for one filled from the SpecOperator table, so building the
        // dialog runs a database query.
        specOperatorCombo.setModel(new SpecOperatorComboModel());

    }

    /**
     * Post is usable only for the level at index 1, and the specialty list only for index 2.
     * Leaving either level clears the matching input, so a value entered for one level does not
     * carry into another. Example: switching from index 2 to index 3 sets the specialty selection
     * to -1, meaning no item, and disables the list.
     */
    private void updateFieldStates() {
        if (levelCombo.getSelectedIndex() == 1) {
            postField.setEnabled(true);
        } else {
            postField.setText("");
            postField.setEnabled(false);
        }

        if (levelCombo.getSelectedIndex() == 2) {
            specOperatorCombo.setEnabled(true);
        } else {
            specOperatorCombo.setSelectedIndex(-1);
            specOperatorCombo.setEnabled(false);
        }
    }

    /**
     * Trims the typed characters and turns an all-blank entry into null. For example, "  abc "
     * gives "abc" and "   " gives null.
     */
    public final String getPassword() {
        String result = new String(passwordField.getPassword()).trim();
        return result.isEmpty() ? null : result;
    }

    /**
     * Holds a fixed list of SpecOperator rows sorted by specName. The list is loaded once in the
     * constructor and never reloaded, so specialties added later appear only in a newly built
     * dialog.
     */
    final class SpecOperatorComboModel implements ComboBoxModel {

        private final List<SpecOperator> specOperators;
        private SpecOperator selectedSpecOperator;

        public SpecOperatorComboModel() {
            // The transaction wraps only the read, and the loaded entities are kept after the
            // commit.
            Session session = HibernateUtil.openSession();
            Transaction trans = session.beginTransaction();
            List<SpecOperator> list = session.createQuery("select specOperator from SpecOperator as specOperator order by specOperator.specName ") //NOI18N
                    .list(); //NOI18N
            trans.commit();
            specOperators = list;
        }

        @Override
        public void setSelectedItem(Object anItem) {
            // Accepts null, which JComboBox passes for setSelectedIndex(-1). Any object that is
            // not a SpecOperator fails the cast.
            selectedSpecOperator = (SpecOperator) anItem;
        }

        @Override
        public Object getSelectedItem() {
            return selectedSpecOperator;
        }

        @Override
        public int getSize() {
            return specOperators.size();
        }

        @Override
        public Object getElementAt(int index) {
            return specOperators.get(index);
        }

        @Override
        public void addListDataListener(ListDataListener l) {
        }

        @Override
        public void removeListDataListener(ListDataListener l) {
        }
    }

    /**
     * Recomputes the enabled states from the current level before showing. Because the dialog is
     * modal, setVisible does not return until the dialog is disposed.
     */
    public final void showDialog(int editMode) {
        updateFieldStates();
        setVisible(true);
    }

    /**
     * Creates every control and places it at fixed pixel positions. The names set with setName
     * serve as lookup keys; for example, the employee panel fetches the specialty combo by
     * "SPEC_OPERATOR".
     */
    private void initComponents() {

        panel = new JPanel();
        patronymicLabel = new JLabel();
        patronymicField = new JTextField();
        postField = new JTextField();
        levelLabel = new JLabel();
        surnameField = new JTextField();
        titleLabel = new JLabel();
        surnameLabel = new JLabel();
        nameField = new JTextField();
        nameLabel = new JLabel();
        okButton = new JButton();
        bottomSeparator = new JSeparator();
        topSeparator = new JSeparator();
        specLabel = new JLabel();
        passwordField = new JPasswordField();
        passwordLabel = new JLabel();
        levelCombo = new JComboBox<String>();
        postLabel = new JLabel();
        specOperatorCombo = new JComboBox<SpecOperator>();

        // Closing the window disposes it without calling the observer, so nothing is saved.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(425, 345));
        setPreferredSize(new Dimension(425, 345));
        getContentPane().setLayout(new AbsoluteLayout());

        panel.setLayout(new AbsoluteLayout());

        patronymicLabel.setFont(new Font("Tahoma", 0, 12)); //NOI18N
        patronymicLabel.setText("Отчество"); //NOI18N
        panel.add(patronymicLabel, new AbsoluteConstraints(10, 140, -1, 20));

        patronymicField.setFont(new Font("Tahoma", 0, 12)); //NOI18N
        patronymicField.setMinimumSize(new Dimension(200, 21));
        patronymicField.setName("PATRONYMIC"); //NOI18N
        patronymicField.setPreferredSize(new Dimension(200, 21));
        panel.add(patronymicField, new AbsoluteConstraints(130, 140, 270, -1));

        postField.setFont(new Font("Tahoma", 0, 12)); //NOI18N
        postField.setMinimumSize(new Dimension(200, 21));
        postField.setName("POST"); //NOI18N
        postField.setPreferredSize(new Dimension(200, 21));
        panel.add(postField, new AbsoluteConstraints(130, 170, 270, 20));

        levelLabel.setFont(new Font("Tahoma", 0, 12)); //NOI18N
        levelLabel.setText("Уровень доступа"); //NOI18N
        panel.add(levelLabel, new AbsoluteConstraints(10, 50, 100, 20));

        surnameField.setFont(new Font("Tahoma", 0, 12)); //NOI18N
        surnameField.setMinimumSize(new Dimension(200, 21));
        surnameField.setName("SURNAME"); //NOI18N
        surnameField.setPreferredSize(new Dimension(200, 21));
        panel.add(surnameField, new AbsoluteConstraints(130, 80, 270, -1));

        titleLabel.setFont(new Font("Tahoma", 0, 14)); //NOI18N
        titleLabel.setText("Редактирование данных сотрудника"); //NOI18N
        panel.add(titleLabel, new AbsoluteConstraints(10, 10, -1, 20));

        surnameLabel.setFont(new Font("Tahoma", 0, 12)); //NOI18N
        surnameLabel.setText("Фамилия"); //NOI18N
        panel.add(surnameLabel, new AbsoluteConstraints(10, 80, -1, 20));

        nameField.setFont(new Font("Tahoma", 0, 12)); //NOI18N
        nameField.setMinimumSize(new Dimension(200, 21));
        nameField.setName("NAME"); //NOI18N
        nameField.setPreferredSize(new Dimension(200, 21));
        panel.add(nameField, new AbsoluteConstraints(130, 110, 270, -1));

        nameLabel.setFont(new Font("Tahoma", 0, 12)); //NOI18N
        nameLabel.setText("Имя"); //NOI18N
        panel.add(nameLabel, new AbsoluteConstraints(10, 110, -1, 20));

        okButton.setText("ОК"); //NOI18N
        // The button never closes the dialog itself; the observer decides whether to save, keep
        // the dialog open or dispose it.
        okButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                observer.action(null);
            }
        });
        panel.add(okButton, new AbsoluteConstraints(260, 270, 140, -1));

        panel.add(bottomSeparator, new AbsoluteConstraints(10, 260, 390, 10));

        panel.add(topSeparator, new AbsoluteConstraints(10, 40, 390, 10));

        specLabel.setFont(new Font("Tahoma", 0, 12)); //NOI18N
        specLabel.setText("Специальность"); //NOI18N
        panel.add(specLabel, new AbsoluteConstraints(10, 200, -1, 20));

        passwordField.setFont(new Font("Tahoma", 0, 12)); //NOI18N
        passwordField.setText("");
        passwordField.setName("PASSWORD"); //NOI18N
        panel.add(passwordField, new AbsoluteConstraints(130, 230, 270, -1));

        passwordLabel.setFont(new Font("Tahoma", 0, 12)); //NOI18N
        passwordLabel.setText("Пароль"); //NOI18N
        panel.add(passwordLabel, new AbsoluteConstraints(10, 230, -1, 20));

        levelCombo.setFont(new Font("Tahoma", 0, 12)); //NOI18N
        // Placeholder items only; the constructor replaces them with the real access levels.
        levelCombo.setModel(new DefaultComboBoxModel<String>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        levelCombo.setName("LEVEL"); //NOI18N
        // Swing raises one event for the deselected item and another for the newly selected one,
        // so the states are recomputed twice per change, with the same result.
        levelCombo.addItemListener(new ItemListener() {
            @Override
            public final void itemStateChanged(ItemEvent evt) {
                updateFieldStates();
            }
        });
        panel.add(levelCombo, new AbsoluteConstraints(130, 50, 270, -1));

        postLabel.setFont(new Font("Tahoma", 0, 12)); //NOI18N
        postLabel.setText("Должность"); //NOI18N
        panel.add(postLabel, new AbsoluteConstraints(10, 170, -1, 20));

        specOperatorCombo.setFont(new Font("Tahoma", 0, 12)); //NOI18N
        // Placeholder model; the constructor replaces it with SpecOperatorComboModel.
        specOperatorCombo.setModel(new DefaultComboBoxModel<String>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        specOperatorCombo.setName("SPEC_OPERATOR"); //NOI18N
        panel.add(specOperatorCombo, new AbsoluteConstraints(130, 200, 270, -1));

        getContentPane().add(panel, new AbsoluteConstraints(0, 0, 410, 300));

        // pack sizes the dialog to the 425 by 345 preferred size set above.
        pack();
    }
}
