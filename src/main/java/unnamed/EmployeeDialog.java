/*
 * Modal dialog that shows one examination's employee data read-only: full name with birth date,
 * address, workplace, subdivision, profession and an HTML list of harmful factors. The caller
 * creates it with a parent frame and then calls show(exam). That call copies the entity data into
 * the fields, closes the Hibernate session and only then makes the dialog visible. Because the
 * dialog is modal, setVisible blocks the caller until the user closes the window. The layout uses
 * fixed pixel positions and is built once in the constructor.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Person;
import examinations302.utilities.HibernateUtil;

import java.text.DateFormat;

import javax.swing.JDialog;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public final class EmployeeDialog extends JDialog {
    public EmployeeDialog(java.awt.Frame parent) {
        // Passing true makes the dialog modal, blocking input to the parent while it is open.
        super(parent, true);
        initComponents();
        // initComponents runs first because pack() gives the dialog the size that
        // setLocationRelativeTo centers on the parent.
        this.setLocationRelativeTo(parent);
    }

    public final void show(Examination exam) {
        // Every entity read, including person, register and factors, happens here before the
        // session is closed, so nothing is left to load after closeSession.
        fillFields(exam);
        HibernateUtil.closeSession();
        // For this modal dialog, the call returns only after the user closes the window.
        this.setVisible(true);
    }

    private void fillFields(Examination exam) {
        Person person = exam.getPerson();
        // With a birth date, the name is followed by a comma, the date in the default locale's
        // MEDIUM form and " г.р."; without one, only the name is shown.
        if (person.getDateBirth() != null)
            fioField.setText(ExaminationUtils2.getFullName(person.getSurname(), person.getName(), person.getPatronymic()) + ", " + formatDate(person.getDateBirth()) + " г.р.");
        else
            fioField.setText(ExaminationUtils2.getFullName(person.getSurname(), person.getName(), person.getPatronymic()));
        addressField.setText(ExaminationUtils2.formatAddress(person.getVillage(), person.getStreet(), person.getHouse(), person.getFlat()));
        // Null workplace, subdivision and profession are shown as empty text rather than "null".
        workplaceField.setText(orEmpty(exam.getRegisterExaminations().getCompanyName()));
        subdivisionField.setText(orEmpty(exam.getSubdivision()));
        professionField.setText(orEmpty(exam.getProfession()));
        factorsPanel.setText(describeFactors(exam));
    }

    private String describeFactors(Examination examination) {
        // Delegates to the static builder, which needs no dialog state.
        return buildFactorsText(examination);
    }

    // список факторов в HTML, строки разделены <br/>
    private static String buildFactorsText(Examination examination) {
        // Separator between lines; the one after the last factor is cut off below.
        String ident = "<br/>";
        StringBuilder factors = new StringBuilder();
        // With no factors nothing is appended, not even the heading, so the result is the empty
        // string.
        if (!examination.getFactors().isEmpty()) {
            factors.append("<b>Приложение</b>").append(ident);
            for (ExaminationFactor factor : examination.getFactors()) {
                // Example: factors with ids 1 and 4 give "<b>Приложение</b><br/>п 1 desc1<br/>п 4
                // desc2" once the trailing <br/> is removed.
                factors.append("п ").append(factor.getFactor().getFactorId()).append(" ");
                factors.append(factor.getFactor().getFactorDescript()).append(ident);
            }
        }
        String txtFactors = factors.toString();
        if (txtFactors.endsWith(ident))
            txtFactors = txtFactors.substring(0, txtFactors.length() - ident.length());
        // trim also strips whitespace at the outer ends, such as trailing spaces of the last
        // description.
        return txtFactors.trim();
    }

    private static String orEmpty(String st) {
        if (st == null)
            return "";
        else
            return st;
    }

    private static String formatDate(java.util.Date date) {
        // A null date gives "", though fillFields calls this only with a non-null birth date.
        if (date == null)
            return "";
        else {
            // Uses the MEDIUM style in the default locale, so the text depends on the JVM's
            // locale.
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
            return df.format(date);
        }
    }

    private javax.swing.JPanel contentPanel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel subdivisionLabel;
    private javax.swing.JTextField professionField;
    private javax.swing.JTextField fioField;
    private javax.swing.JLabel fioLabel;
    private javax.swing.JLabel addressLabel;
    private javax.swing.JTextField addressField;
    private javax.swing.JLabel workplaceLabel;
    private javax.swing.JTextField workplaceField;
    private javax.swing.JLabel professionLabel;
    private javax.swing.JTextField subdivisionField;
    private javax.swing.JLabel hazardsLabel;
    /**
     * Shows the HTML built by buildFactorsText below the "Вредности" label.
     */
    private HtmlTextPanel factorsPanel;
    private javax.swing.JSeparator separator;

    private void initComponents() {
        contentPanel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();
        subdivisionLabel = new javax.swing.JLabel();
        professionField = new javax.swing.JTextField();
        fioField = new javax.swing.JTextField();
        fioLabel = new javax.swing.JLabel();
        addressLabel = new javax.swing.JLabel();
        addressField = new javax.swing.JTextField();
        workplaceLabel = new javax.swing.JLabel();
        workplaceField = new javax.swing.JTextField();
        professionLabel = new javax.swing.JLabel();
        subdivisionField = new javax.swing.JTextField();
        hazardsLabel = new javax.swing.JLabel();
        factorsPanel = new HtmlTextPanel();
        separator = new javax.swing.JSeparator();
        // Closing the window disposes it and releases its native resources.
        this.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
        contentPanel.setBackground(new java.awt.Color(250, 250, 250));
        // AbsoluteConstraints take x, y, width and height in pixels; a height of -1, as used for
        // the text fields, means the component's preferred height.
        contentPanel.setLayout(new AbsoluteLayout());
        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        titleLabel.setText("Данные работника");
        contentPanel.add(titleLabel, new AbsoluteConstraints(10, 10, 270, 20));
        subdivisionLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        subdivisionLabel.setText("Подразделение");
        contentPanel.add(subdivisionLabel, new AbsoluteConstraints(10, 140, 100, 20));
        // Text fields are read-only with a near-white background; fillFields replaces their
        // initial text before the dialog is shown.
        professionField.setEditable(false);
        professionField.setBackground(new java.awt.Color(254, 254, 254));
        professionField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        professionField.setText("4572356");
        contentPanel.add(professionField, new AbsoluteConstraints(120, 170, 530, -1));
        fioField.setEditable(false);
        fioField.setBackground(new java.awt.Color(254, 254, 254));
        fioField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        fioField.setText("4572356");
        contentPanel.add(fioField, new AbsoluteConstraints(90, 50, 560, -1));
        fioLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        fioLabel.setText("ФИО");
        contentPanel.add(fioLabel, new AbsoluteConstraints(10, 50, 50, 20));
        addressLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        addressLabel.setText("Адрес");
        contentPanel.add(addressLabel, new AbsoluteConstraints(10, 80, 70, 20));
        addressField.setEditable(false);
        addressField.setBackground(new java.awt.Color(254, 254, 254));
        addressField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        addressField.setText("4572356");
        contentPanel.add(addressField, new AbsoluteConstraints(90, 80, 560, -1));
        workplaceLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        workplaceLabel.setText("Место работы");
        contentPanel.add(workplaceLabel, new AbsoluteConstraints(10, 110, 90, 20));
        workplaceField.setEditable(false);
        workplaceField.setBackground(new java.awt.Color(254, 254, 254));
        workplaceField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        workplaceField.setText("4572356");
        contentPanel.add(workplaceField, new AbsoluteConstraints(120, 110, 530, -1));
        professionLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        professionLabel.setText("Профессия");
        contentPanel.add(professionLabel, new AbsoluteConstraints(10, 170, 80, 20));
        subdivisionField.setEditable(false);
        subdivisionField.setBackground(new java.awt.Color(254, 254, 254));
        subdivisionField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        subdivisionField.setText("4572356");
        contentPanel.add(subdivisionField, new AbsoluteConstraints(120, 140, 530, -1));
        hazardsLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        hazardsLabel.setText("Вредности");
        contentPanel.add(hazardsLabel, new AbsoluteConstraints(10, 200, 170, 20));
        contentPanel.add(factorsPanel, new AbsoluteConstraints(10, 220, 640, 120));
        contentPanel.add(separator, new AbsoluteConstraints(10, 35, 640, 10));
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The content panel is held at a fixed preferred size of 659 by 351 pixels, which keeps
        // the absolute positions valid; pack() then sizes the dialog to it.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(contentPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 659, javax.swing.GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(contentPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 351, javax.swing.GroupLayout.PREFERRED_SIZE));
        pack();
    }
}
