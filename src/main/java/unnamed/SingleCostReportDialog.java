/*
 * Modal dialog that builds and shows a cost estimate for one examination when its start button is
 * pressed. The button handler creates an AccountReportDialog from the examination and observer
 * fields and clears its preview. It then fills two tables, specialist visits and then studies, as
 * parallel number, name and cost column lists. After that it sets patient, company, examination
 * type, factors, two totals, number and hospital name, and finally starts the preview. All of this
 * runs synchronously on the event thread, and the examination field must be set before the button
 * is pressed because the handler dereferences it.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.Person;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;
import examinations302.entities.Specialist;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.util.InterformListener;

/**
 * Расчет стоимости медицинского осмотра работника
 * <p/>
 * Запускает диалог формирования данных о стоимости
 * <p/>
 */
public final class SingleCostReportDialog extends JDialog {
    private JSeparator bottomSeparator;
    private JButton startButton;
    private JPanel contentPanel;
    private JLabel descriptionLabel;
    private JSeparator topSeparator;
    private JLabel titleLabel;

    /**
     * Examination being priced; package-private and assigned by the caller after construction.
     */
    Examination examination;
    InterformListener observer = null;

    public SingleCostReportDialog(Frame parent) {
        super(parent, true);
        // Kept so the anonymous listener can pass the dialog itself as the report's owner.
        final SingleCostReportDialog dialog = this;

        contentPanel = new JPanel();
        titleLabel = new JLabel();
        descriptionLabel = new JLabel();
        startButton = new JButton();
        bottomSeparator = new JSeparator();
        topSeparator = new JSeparator();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(595, 235));
        setPreferredSize(new Dimension(595, 235));

        contentPanel.setLayout(new AbsoluteLayout());

        titleLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        titleLabel.setText("Расчета стоимости медосмотра работника");
        contentPanel.add(titleLabel, new AbsoluteConstraints(10, 0, 330, 30));

        descriptionLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        descriptionLabel.setText("<html>Расчет проводится по всем специальностям и исследованиям\n (соответственно факторам и видам работ), включая специальности и исследования, осуществляемые  по \n" +
            "рекомендациям специалистов (пункты со \"звездочкой\")<br/><br/>\n" +
            "Расчет проводится, тольо если в настройках внесены данные о стоимости исследований и осмотров специалистов</html>");
        contentPanel.add(descriptionLabel, new AbsoluteConstraints(20, 40, 550, 100));

        startButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
        startButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/print_16.png")));
        startButton.setText(" Начать");
        startButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                final AccountReportDialog report = new AccountReportDialog(dialog, examination, observer);
                // report3 and report4 refer to the same object as report.
                final AccountReportDialog report3 = report;
                final AccountReportDialog report4 = report;

                report.preview.clearDynamicFields();

                // total sums every priced row, including optional ones and the extra specialist;
                // totalNoOptional leaves out optional rows and the extra specialist. Example: a
                // specialist at 500, an optional one at 300, a study at 200 and an extra
                // specialist at 400 give total 1400 and totalNoOptional 700.
                float total = 0.0f;
                float totalNoOptional = 0.0f;

                // The three lists stay the same length, one entry per table row, so index i in
                // each describes the same row.
                java.util.List<String> numbers = new ArrayList<String>();
                java.util.List<String> names = new ArrayList<String>();
                java.util.List<String> costs = new ArrayList<String>();
                int counter = 1;
                java.util.List<PersonSpec> listPS = report4.examination.getListPersonSpec();
                // Rows are sorted by the comparator before numbering, so the numbers follow the
                // sorted order; the sort acts on the list returned by the examination.
                Collections.sort(listPS, new ExaminationDao.SpecNameComparator());
                for (PersonSpec ps : listPS) {
                    numbers.add(Integer.toString(counter));
                    // Optional items get a leading asterisk, the marking the description text
                    // refers to.
                    if (AccountReportDialog.isTrue(ps.getOptional())) {
                        names.add("*"+ps.getSpecName());
                    } else {
                        names.add(ps.getSpecName());
                    }
                    // A row without a cost shows an empty cell and adds nothing to either total.
                    if (ps.getSpecialist().getCost() == null) {
                        costs.add("");
                    } else {
                        float currentCost = ps.getSpecialist().getCost();
                        total += currentCost;
                        if (!AccountReportDialog.isTrue(ps.getOptional())) {
                            totalNoOptional += currentCost;
                        }
                        costs.add(ExaminationUtils2.formatCurrency(ps.getSpecialist().getCost()));
                    }
                    counter++;
                }

                // The specialist found by this spec is appended as one more row, numbered after
                // the sorted rows. It is skipped when the lookup returns null and is never marked
                // optional.
                Specialist s = ExaminationDao.findSpecialistBySpec("профпатолог");
                if (s != null) {
                    numbers.add(Integer.toString(counter));
                    names.add(s.getSpec());
                    if (s.getCost() == null) {
                        costs.add("");
                    } else {
                        total += s.getCost();
                        costs.add(ExaminationUtils2.formatCurrency(s.getCost()));
                    }
                }

                // Keys name table and column: 1_1 numbers, 1_2 names, 1_3 costs; the study table
                // uses 2_1 to 2_3.
                report4.preview.setTextList("1_1", numbers);
                report4.preview.setTextList("1_2", names);
                report4.preview.setTextList("1_3", costs);

                java.util.List<String> numbers2 = new ArrayList<String>();
                java.util.List<String> names2 = new ArrayList<String>();
                java.util.List<String> costs2 = new ArrayList<String>();
                // Study numbering restarts at 1 because it is a separate table.
                int counter2 = 1;
                java.util.List<PersonStudy> listPStudy = report4.examination.getListPersonStudy();
                Collections.sort(listPStudy, new ExaminationDao.StudyNameComparator());
                for (PersonStudy ps : listPStudy) {
                    numbers2.add(Integer.toString(counter2));
                    if (AccountReportDialog.isTrue(ps.getOptional())) {
                        names2.add("*"+ps.getStudyName());
                    } else {
                        names2.add(ps.getStudyName());
                    }
                    if (ps.getStudy().getCost() == null) {
                        costs2.add("");
                    } else {
                        float currentCost = ps.getStudy().getCost();
                        total += currentCost;
                        if (!AccountReportDialog.isTrue(ps.getOptional())) {
                            totalNoOptional += currentCost;
                        }
                        costs2.add(ExaminationUtils2.formatCurrency(ps.getStudy().getCost()));
                    }
                    counter2++;
                }

                report4.preview.setTextList("2_1", numbers2);
                report4.preview.setTextList("2_2", names2);
                report4.preview.setTextList("2_3", costs2);

                Person p = report4.examination.getPerson();
                report4.preview.setText("PATIENT", ExaminationUtils2.getFullName(p.getSurname(), p.getName(), p.getPatronymic()));
                report4.preview.setText("COMPANY", report4.examination.getRegisterExaminations().getCompany().getCompanyName());

                String text = "";
                // The direction label is capitalized and followed by a fixed phrase to form the
                // TYPE line.
                String type = ExaminationUtils2.getTypeDirectionLabel(report4.examination);
                text += ExaminationUtils2.capitalize(type);

                text += " медицинский осмотр";
                report4.preview.setText("TYPE", text);
                report4.preview.setText("FACTORS", ExaminationUtils2.getFactorsList(report4.examination));

                // Totals are formatted only after both tables are processed, since the studies add
                // to them too.
                report4.preview.setText("TOTAL", ExaminationUtils2.formatCurrency(total));
                report4.preview.setText("TOTAL_2", ExaminationUtils2.formatCurrency(totalNoOptional));
                report4.preview.setText("TYPE_ACCOUNT", "Предварительный расчет стоимости медицинского осмотра");

                final PreviewManagerDialog tmp_preview = report4.preview;
                // The examination number fills NUMBER only when present; otherwise the field stays
                // cleared.
                final Integer tmp_ageFrom = report4.examination.getNumber();
                if (tmp_ageFrom != null) {
                    tmp_preview.setText("NUMBER", Integer.toString(tmp_ageFrom));
                }

                ExaminationDao.setPreviewField(report4.preview, "HOSPITAL", ExaminationDao.getAnyDataText("CORPORATE_NAME"));

                // The preview is started last, after every field has been set.
                report3.preview.start();

            }
        });
        // A height of -1 lets the button use its preferred height.
        contentPanel.add(startButton, new AbsoluteConstraints(350, 160, 220, -1));
        contentPanel.add(bottomSeparator, new AbsoluteConstraints(10, 150, 560, 10));
        contentPanel.add(topSeparator, new AbsoluteConstraints(10, 30, 560, 10));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Unlike the batch dialog, the panel here starts at 580 pixels wide and can stretch with
        // the window.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 193, GroupLayout.PREFERRED_SIZE)
        );

        pack();
        setLocationRelativeTo(parent);
    }

}
