/*
 * Modal dialog that records a cardiovascular risk result for one examination. A caller hands saved
 * panel text and a date to setResult, which restores the form, fills systolic pressure and
 * cholesterol from the examination's other studies, computes the risk when all three inputs pass
 * validation, and then blocks on setVisible until the dialog closes. After that the caller reads
 * getNotes, getDateResult, getResultText and isCompleted, and confirmed turns true only through
 * the OK button. InputChecker finds inputs by component name, so the names set in initComponents
 * must match its keys.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.PersonStudy;

import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;

public final class CardioRiskDialog extends JDialog implements ExamTableUtil.ResultDialog {

  /**
   * Set only by the OK handler; closing the window any other way leaves it false, which is how
   * isCompleted tells a confirmed result from a cancelled one.
   */
  private boolean confirmed;
  
  /**
   * Supplies the person's birth date, the examination date and the sibling studies that pressure
   * and cholesterol are read from.
   */
  private final Examination examination;
  
  public CardioRiskDialog(JFrame parent, Examination examination) {
    // Modal, so the setVisible call at the end of setResult does not return until dispose is
    // called.
    super(parent, true);
    initComponents();
    
    this.examination = examination;
    
    setLocationRelativeTo(parent);
  }

  @Override
  public void setResult(String stringPanel, Date date, String titleName) {
    // Null or empty panel text means there is no earlier result, so the form keeps its built-in
    // defaults.
    if (stringPanel != null && !stringPanel.isEmpty()) {
      PanelStateStore.applyPanelText(this, stringPanel);
    }
    
    // A given date always wins; with no date, today is filled in only when the field is still
    // empty, so a date restored from the panel text is kept.
    if (date == null && dateField.isEmpty()) {
      dateField.setDateValue(new Date());
    } else if (date != null) {
      dateField.setDateValue(date);
    }
    
    // Age is taken at the examination date, not today. The split is at 40: a person aged 39 sees
    // the relative-risk wording, and one aged 40 sees the absolute-risk wording.
    final int years = ExaminationUtils2.yearsBetween(examination.getPerson().getDateBirth(), examination.getDateEnter());
    if (years < 40) {
      titleLabel.setText("Определение относительного сердечно-сосудистого риска");
      riskLabel.setText("Относительный сердечно-сосудистый риск");
    } else {
      titleLabel.setText("Определение абсолютного сердечно-сосудистого риска");
      riskLabel.setText("Абсолютный сердечно-сосудистый риск");
    }
    
    // These run after the panel text is restored, so pressure and cholesterol reflect the current
    // results of the sibling studies rather than stored copies; when a study is missing,
    // findStudyResult supplies an empty string as the source.
    pressureField.setText(PanelStateStore.getFieldValue("S_PRESSURE", findStudyResult("измерение артериального давления")));
    cholesterolField.setText(PanelStateStore.getFieldValue("VALUE", findStudyResult("холестерин крови")));
    
    // Risk is computed only when all three inputs pass; otherwise their borders are marked and the
    // risk field keeps whatever the restored panel held.
    if (checkAndGetRisk() == null) {
      calculateRisk();
    }
    
    // Execution stays here until OK or the window close, because the dialog is modal.
    setVisible(true);
  }
  
  /**
   * Returns the stored panel text of the first study whose name matches exactly, case included, or
   * an empty string when none does.
   */
  private String findStudyResult(String valName) {
    for (PersonStudy ps : examination.getListPersonStudy()) {
      if (ps.getStudy().getStudy().equals(valName)) {
        return ps.getResultValuePanel();
      }
    }
    return "";// В случае неудачи возвращаем значение по умолчанию
  }

  /**
   * Returns null when the form is valid and the joined error messages otherwise; callers treat
   * null as permission to calculate.
   */
  private String checkAndGetRisk() {
    // Clearing old error borders first means a field fixed since the last check is no longer shown
    // as wrong.
    InputChecker.resetBorders(this);
    final InputChecker checker = new InputChecker(new ComponentsManager(this));
    if (checker.hasErrors()) {
      checker.markErrors(this);
      return checker.getAllErrors();
    }
    return null;
  }
  
  @Override
  public Date getDateResult() {
    return dateField.getDateValue();
  }

  @Override
  public String getNotes() {
    return PanelStateStore.capturePanelText(this);
  }

  @Override
  public String getResultText() {
    // An empty risk stays empty rather than becoming a lone percent sign; a risk of 7 is returned
    // as 7%.
    if (riskField.getText().isEmpty()) {
      return "";
    } else {
      return riskField.getText() + "%";
    }
  }
  
  @Override
  public boolean isCompleted() {
    return confirmed;
  }

  /**
   * Builds a calculator for the person at the examination date and lets it read the pressure,
   * cholesterol and smoking components directly; its returned text goes straight into the risk
   * field.
   */
  private void calculateRisk() {
    final CardiacRiskCalculator calc = new CardiacRiskCalculator(examination.getPerson(), examination.getDateEnter());
    final String risk = calc.calculateRisk(pressureField, cholesterolField, smokeCombo);
    riskField.setText(risk);
  }

  /**
   * Collects its errors in the constructor, so hasErrors can be asked as soon as it is built. The
   * keys are component names, so renaming S_PRESSURE, CHOLESTEROL or SMOKE in initComponents would
   * break these lookups.
   */
  final class InputChecker extends FormValidator {

    private final ComponentsManager components;

    public InputChecker(ComponentsManager components) {
      super(components);
      this.components = components;

      if (isBlank(this.components.getTextFromComponent("S_PRESSURE"))) {
        addError("S_PRESSURE", "не введен уровень систолического давления");
      }
      if (isBlank(this.components.getTextFromComponent("CHOLESTEROL"))) {
        addError("CHOLESTEROL", "не введен уровень холестерина");
      }
      if (isBlank(this.components.getTextFromComponent("SMOKE"))) {
        addError("SMOKE", "не выбрано отношение к курению");
      }
    }
  }
  
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

        panel = new JPanel();
        titleLabel = new JLabel();
        topSeparator = new JSeparator();
        okButton = new JButton();
        bottomSeparator = new JSeparator();
        dateField = new SDataTextField();
        calendarButton = new JButton();
        dateLabel = new JLabel();
        riskLabel = new JLabel();
        systolicLabel = new JLabel();
        pressureField = new JTextField();
        smokeLabel = new JLabel();
        cholesterolField = new JTextField();
        riskField = new JTextField();
        cholesterolLabel = new JLabel();
        smokeCombo = new JComboBox<String>();

        // Closing by the window button disposes the dialog without setting confirmed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(485, 265));
        setPreferredSize(new java.awt.Dimension(485, 265));

        // Children sit at fixed pixel positions inside the panel, so moving one means editing its
        // constraints.
        panel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        titleLabel.setText("Сердечно-сосудистый риск");
        panel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 0, 450, 30));
        panel.add(topSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 180, 450, 11));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        panel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(290, 190, 170, -1));
        panel.add(bottomSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, 450, 11));

        dateField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        dateField.setName("DATE_RESULT"); // NOI18N
        panel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(120, 40, 80, -1));

        calendarButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png"))); // NOI18N
        calendarButton.setPreferredSize(new java.awt.Dimension(23, 23));
        calendarButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                calendarButtonActionPerformed(evt);
            }
        });
        panel.add(calendarButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 39, -1, -1));

        dateLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        dateLabel.setText("Дата выполнения");
        panel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 110, 20));

        riskLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        riskLabel.setText("Сердечно-сосудистый риск");
        panel.add(riskLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 150, 290, 20));

        systolicLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        systolicLabel.setText("Систолическое АД, мм.рт.ст.");
        panel.add(systolicLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 80, 180, 20));

        // Read-only: the value comes from the blood pressure study in setResult, not from typing.
        pressureField.setEditable(false);
        pressureField.setBackground(new java.awt.Color(255, 255, 255));
        pressureField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        pressureField.setName("S_PRESSURE"); // NOI18N
        pressureField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                pressureFieldFocusLost(evt);
            }
        });
        pressureField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pressureFieldActionPerformed(evt);
            }
        });
        panel.add(pressureField, new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 80, 60, -1));

        smokeLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        smokeLabel.setText("Отношение к курению");
        panel.add(smokeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 110, 160, 20));

        // Read-only: the value comes from the cholesterol study in setResult.
        cholesterolField.setEditable(false);
        cholesterolField.setBackground(new java.awt.Color(255, 255, 255));
        cholesterolField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        cholesterolField.setName("CHOLESTEROL"); // NOI18N
        cholesterolField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                cholesterolFieldFocusLost(evt);
            }
        });
        cholesterolField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cholesterolFieldActionPerformed(evt);
            }
        });
        panel.add(cholesterolField, new org.netbeans.lib.awtextra.AbsoluteConstraints(370, 80, 60, -1));

        // Filled only by calculateRisk.
        riskField.setEditable(false);
        riskField.setBackground(new java.awt.Color(255, 255, 255));
        riskField.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        riskField.setName("RISK"); // NOI18N
        panel.add(riskField, new org.netbeans.lib.awtextra.AbsoluteConstraints(300, 150, 60, -1));

        cholesterolLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        cholesterolLabel.setText("Холестерин");
        panel.add(cholesterolLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(290, 80, 80, 20));

        smokeCombo.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // The model selects the first item by default, so a smoking choice is present from the
        // start.
        smokeCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "Не курит", "Курит" }));
        smokeCombo.setName("SMOKE"); // NOI18N
        // Item events fire for both the deselected and the newly selected entry, so one change may
        // recompute the risk twice.
        smokeCombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                smokeComboItemStateChanged(evt);
            }
        });
        panel.add(smokeCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(160, 110, 100, -1));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panel, GroupLayout.PREFERRED_SIZE, 471, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panel, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

  /**
   * Each smoking change recomputes the risk only when every input passes validation.
   */
  private void smokeComboItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_smokeComboItemStateChanged
    if (checkAndGetRisk() == null) {
      calculateRisk();
    }
  }//GEN-LAST:event_smokeComboItemStateChanged

  private void pressureFieldFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_pressureFieldFocusLost
    
  }//GEN-LAST:event_pressureFieldFocusLost

  private void cholesterolFieldFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_cholesterolFieldFocusLost
    
  }//GEN-LAST:event_cholesterolFieldFocusLost

  private void pressureFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pressureFieldActionPerformed
    
  }//GEN-LAST:event_pressureFieldActionPerformed

  private void cholesterolFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cholesterolFieldActionPerformed
    
  }//GEN-LAST:event_cholesterolFieldActionPerformed

  private void calendarButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_calendarButtonActionPerformed
    // Lets the user pick a date in a calendar and writes it into dateField.
    SOptionPane.setDateFromCalendarInField(this, dateField);
  }//GEN-LAST:event_calendarButtonActionPerformed

  private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
    // The flag must be set before dispose, because dispose lets setResult return and the caller
    // then reads isCompleted.
    confirmed = true;
    dispose();
  }//GEN-LAST:event_okButtonActionPerformed
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JButton calendarButton;
  private JSeparator bottomSeparator;
  private SDataTextField dateField;
  private JLabel dateLabel;
  private JTextField cholesterolField;
  private JLabel cholesterolLabel;
  private JButton okButton;
  private JPanel panel;
  private JTextField pressureField;
  private JTextField riskField;
  private JLabel riskLabel;
  private JComboBox<String> smokeCombo;
  private JLabel smokeLabel;
  private JLabel systolicLabel;
  private JSeparator topSeparator;
  private JLabel titleLabel;
  // End of variables declaration//GEN-END:variables
  // </editor-fold>
}
