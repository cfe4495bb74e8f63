/*
 * A wizard page that edits one person's passport data and stores it through ExaminationDao. clear
 * and setPerson both lead into startPage, which snapshots the field texts and the original sex and
 * birth date. isFilled compares against that snapshot to decide whether leaving needs a question,
 * and isSelectionValid validates, saves and then takes a new snapshot. The wizard reads the public
 * selectedPerson, selectedAction and periodicFromPanel after each call. ComponentsManager matches
 * fields to entity columns by component name, so it is built only after initComponents has named
 * them.
 */
package unnamed;

import examinations302.entities.Person;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.FirstUcaseFilter;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;

/**
 * The wizards' page for a worker's passport data, the sibling of PersonSearchPanel: clear() starts
 * a new person, setPerson() edits one. The wizard's Next calls isSelectionValid(), which checks
 * and saves; its Back calls isFilled(), which offers to save changes first. After a save
 * selectedPerson is the saved person and selectedAction tells the search page to add its row (105)
 * or replace it (106). The component names are the Person @Column names, so ComponentsManager
 * moves the values between the fields and the entity.
 */
public final class ExaminationChoicePanel extends JPanel {

    /**
     * Null until a save succeeds; startPage and a discarded Back reset it to null.
     */
    public Person selectedPerson;
    /**
     * 0 until a save; 105 after inserting a new person, 106 after updating an existing one.
     */
    public int selectedAction;
    /**
     * True after an edited person was saved with another sex or birth date; the examination's
     * specialists and studies depend on them, so the caller rebuilds it.
     */
    public boolean periodicFromPanel;

    private final Window owner;
    private final JButton next;
    private final ComponentsManager componentsManager;
    /** The person being edited; null for a new one. */
    private Person person;
    private Integer originalSex;
    private Date originalDateBirth;
    /** The field texts as they were when the page opened, to tell whether anything changed. */
    private String originalText;

    /**
     * The wizard's Back and Next buttons belong to the wizard, which sets their texts and handles
     * their clicks; this page only answers its calls.
     */
    public ExaminationChoicePanel(Window owner, JButton back, JButton next) {
        this.owner = owner;
        this.next = next;
        initComponents();
        // вводим в ручных текстовых полях форматирование в Title Case
        ((AbstractDocument) surnameField.getDocument()).setDocumentFilter(new FirstUcaseFilter());
        ((AbstractDocument) nameField.getDocument()).setDocumentFilter(new FirstUcaseFilter());
        ((AbstractDocument) patronymicField.getDocument()).setDocumentFilter(new FirstUcaseFilter());
        // Created only after initComponents has added and named every field it is to manage.
        componentsManager = new ComponentsManager(this);
    }

    /** Empty form for a new person. */
    public void clear() {
        person = null;
        componentsManager.clearFields();
        startPage();
    }

    /** The form filled from an existing person. */
    public void setPerson(Person aPerson) {
        person = aPerson;
        // The fields are cleared first so that fields this person does not fill carry nothing over
        // from the previous one.
        componentsManager.clearFields();
        componentsManager.fillFieldsFromEntity(person);
        startPage();
    }

    private void startPage() {
        selectedPerson = null;
        selectedAction = 0;
        periodicFromPanel = false;
        // These are the baselines for periodicFromPanel: null for a new person, whose change is
        // never counted.
        originalSex = person == null ? null : person.getSex();
        originalDateBirth = person == null ? null : person.getDateBirth();
        // Taken after the fields are filled, so an untouched page compares equal in isFilled.
        originalText = fieldsText();
        // The search page disables Next while no row is selected; on this page it saves.
        next.setEnabled(true);
        surnameField.requestFocusInWindow();
    }

    private String fieldsText() {
        StringBuilder txt = new StringBuilder();
        // Both snapshots walk the same map, so equal data give equal strings; each entry is
        // written as name=text on its own line.
        for (String name : componentsManager.getMapComponents().keySet()) {
            txt.append(name).append('=').append(componentsManager.getTextFromComponent(name)).append('\n');
        }
        return txt.toString();
    }

    /**
     * Whether the page may be left with Back. Unchanged data leaves at once. Otherwise the user
     * chooses: save (only if the data are valid), discard, or stay on the page.
     */
    public boolean isFilled() {
        // Unchanged data need no question and leave no selected person behind.
        if (fieldsText().equals(originalText)) {
            selectedPerson = null;
            return true;
        }
        int answer = SUtil.MsgboxQuestion(owner, "Данные работника изменены. Сохранить изменения?",
                new String[] {"Да", "Нет", "Отмена"});
        // Answer 1 saves, and leaves the page only if the save succeeds; 2 discards the changes;
        // any other answer, such as cancelling, keeps the user on the page.
        if (answer == 1) {
            return isSelectionValid();
        }
        if (answer == 2) {
            selectedPerson = null;
            return true;
        }
        return false;
    }

    /**
     * Checks the fields and saves the person. Returns false, after telling the user what is
     * wrong, when something required is missing or the person is already in the database.
     */
    public boolean isSelectionValid() {
        String error = validateFields();
        if (!error.isEmpty()) {
            SUtil.Msgbox(owner, "Ошибка при заполнении полей: " + error + ".");
            return false;
        }
        // The duplicate check runs only for a new person, so an edit can keep its own surname,
        // name and birth date without matching itself.
        if (person == null && ExaminationDao.existsPersonByNameAndBirth(surnameField.getText().trim(),
                nameField.getText().trim(), birthDateField.getDateValue())) {
            SUtil.Msgbox(owner, "Работник с такими фамилией, именем и датой рождения уже есть в базе данных.");
            return false;
        }
        if (person == null) {
            selectedAction = 105;
            selectedPerson = new Person();
        } else {
            selectedAction = 106;
            selectedPerson = person;
        }
        // Copies every named field into the entity before saving, for both a new and an edited
        // person.
        componentsManager.fillEntityFromFields(selectedPerson);
        ExaminationDao.saveOrUpdateEntity(selectedPerson);
        // Only edits count, since a new person has no earlier sex or birth date; Objects.equals
        // treats two nulls as equal.
        periodicFromPanel = person != null && (!Objects.equals(originalSex, selectedPerson.getSex())
                || !Objects.equals(originalDateBirth, selectedPerson.getDateBirth()));
        // A second Back or Done on the same page edits the person just saved.
        person = selectedPerson;
        // New baselines mean a later isFilled sees no change and a later save compares against
        // what is now stored. Because person is no longer null, a repeat save updates (106)
        // instead of inserting again.
        originalSex = person.getSex();
        originalDateBirth = person.getDateBirth();
        originalText = fieldsText();
        return true;
    }

    /**
     * Returns "" when the data are complete, otherwise the first missing item. The passport series
     * and number are not required when NOT_CHECK_PASSPORT is set (Сервис › Конфигурация).
     */
    private String validateFields() {
        // The checks run in order and stop at the first gap, so the message names only one missing
        // item.
        if (ExaminationUtils2.isBlankString(surnameField.getText())) {
            return "не введена фамилия";
        }
        if (ExaminationUtils2.isBlankString(nameField.getText())) {
            return "не введено имя";
        }
        // -1 means nothing is chosen; the combo is created with no selection.
        if (sexCombo.getSelectedIndex() == -1) {
            return "не указан пол";
        }
        if (birthDateField.getDateValue() == null) {
            return "не введена дата рождения";
        }
        // Boolean.parseBoolean ignores case, so "true" or "TRUE" turns the passport check off; any
        // other value, including the default "FALSE", keeps it on.
        if (!Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("NOT_CHECK_PASSPORT", "FALSE"))
                && (ExaminationUtils2.isBlankString(passportSerField.getText())
                || ExaminationUtils2.isBlankString(passportNumField.getText()))) {
            return "не введены серия и номер паспорта";
        }
        return "";
    }

    /**
     * Adds a caption and its named field on row y. Left-column captions start at 0 with the field
     * at 150; right-column captions start at 340 with the field at 490.
     */
    private void addRow(String caption, int y, javax.swing.JComponent field, String name, int x, int width) {
        JLabel label = new JLabel(caption);
        label.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        // The caption sits 150 pixels left of its field, 145 wide, leaving a 5-pixel gap: a field
        // at 490 gets its caption at 340.
        add(label, new AbsoluteConstraints(x - 150, y, 145, 20));
        field.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        // The name is the column key by which ComponentsManager pairs the field with the entity
        // property.
        field.setName(name);
        add(field, new AbsoluteConstraints(x, y, width, -1));
    }

    /**
     * Opens a calendar that writes into the given date field, so one helper serves both date
     * fields.
     */
    private JButton calendarButton(final SDataTextField field) {
        JButton button = new JButton();
        button.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png"))); // NOI18N
        button.setPreferredSize(new Dimension(23, 23));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                SOptionPane.setDateFromCalendarInField(owner, field);
            }
        });
        return button;
    }

    private void initComponents() {
        hintLabel = new JLabel();
        separator = new JSeparator();
        surnameField = new JTextField();
        nameField = new JTextField();
        patronymicField = new JTextField();
        sexCombo = new JComboBox<String>();
        birthDateField = new SDataTextField();
        passportSerField = new JTextField();
        passportNumField = new JTextField();
        passportDateField = new SDataTextField();

        // Minimum and preferred sizes match the 700x480 area of the wizard's pages.
        setMinimumSize(new Dimension(700, 480));
        setPreferredSize(new Dimension(700, 480));
        setLayout(new AbsoluteLayout());

        hintLabel.setFont(new Font("SansSerif", 0, 16)); // NOI18N
        hintLabel.setText("Паспортные данные работника");
        add(hintLabel, new AbsoluteConstraints(0, 10, 500, 26));
        add(separator, new AbsoluteConstraints(0, 40, 700, 10));

        addRow("Фамилия", 55, surnameField, "SURNAME", 150, 300);
        addRow("Имя", 85, nameField, "NAME", 150, 300);
        addRow("Отчество", 115, patronymicField, "PATRONYMIC", 150, 300);
        // The item index is the stored sex code: 0 male, 1 female.
        sexCombo.setModel(new DefaultComboBoxModel<String>(new String[] {
            ExaminationUtils2.MALE.stringValue, ExaminationUtils2.FEMALE.stringValue}));
        // No sex is preselected, so validateFields reports it until the user picks one.
        sexCombo.setSelectedIndex(-1);
        addRow("Пол", 145, sexCombo, "SEX", 150, 120);
        addRow("Дата рождения", 145, birthDateField, "DATE_BIRTH", 490, 80);
        // Placed just right of the 80-pixel date field that starts at 490, so at 570.
        add(calendarButton(birthDateField), new AbsoluteConstraints(570, 144, -1, -1));

        // Fields created inline are held by no member; they are reached only by name through
        // ComponentsManager.
        addRow("Регион, область", 185, new JTextField(), "REGION", 150, 530);
        addRow("Район", 215, new JTextField(), "DISTRICT", 150, 530);
        addRow("Населенный пункт", 245, new JTextField(), "VILLAGE", 150, 530);
        addRow("Улица", 275, new JTextField(), "STREET", 150, 530);
        addRow("Дом", 305, new JTextField(), "HOUSE", 150, 60);
        addRow("Квартира", 305, new JTextField(), "FLAT", 490, 60);

        addRow("Паспорт: серия", 345, passportSerField, "PASSPORT_SER", 150, 60);
        addRow("номер", 345, passportNumField, "PASSPORT_NUM", 490, 120);
        addRow("Дата выдачи", 375, passportDateField, "PASSPORT_DATE_GIVE", 150, 80);
        add(calendarButton(passportDateField), new AbsoluteConstraints(230, 374, -1, -1));
        addRow("Кем выдан", 405, new JTextField(), "PASSPORT_ISSUED", 150, 530);

        addRow("Полис", 445, new JTextField(), "POLIS", 150, 180);
        addRow("Телефон", 445, new JTextField(), "PHONE", 490, 190);
    }

    private JLabel hintLabel;
    private JSeparator separator;
    private JTextField surnameField;
    private JTextField nameField;
    private JTextField patronymicField;
    private JComboBox<String> sexCombo;
    private SDataTextField birthDateField;
    private JTextField passportSerField;
    private JTextField passportNumField;
    private SDataTextField passportDateField;
}
