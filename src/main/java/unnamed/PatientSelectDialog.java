/*
 * Shows a modal table of examinations that match a search string and returns the one the user
 * picks. search clears the previous result, points the table at a query built by ExaminationDao
 * with a session provider from ExaminationUtils2, and then opens the dialog. OK with a row
 * selected loads the full examination by that row's id into selectedExamination. The caller reads
 * accepted and selectedExamination once the dialog closes.
 */
package unnamed;

import examinations302.entities.Examination;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.ListSelectionModel;

import ru.medsoftpro.util.table.PanelGradualTable;

/**
 * Диалог выбора пациента из списка
 */
public final class PatientSelectDialog extends JDialog{
    /**
     * Reset to false in the constructor and at each search. OK sets it on each press: false with no row
     * selected, true otherwise.
     */
    public boolean accepted;  // Принято ли решение окна пользователем
    /**
     * Null until OK is pressed with a row selected; each search clears it again.
     */
    public Examination selectedExamination;  // Выбранный пользователем случай посещения
    private PanelGradualTable patientsTable;  // Таблица с пациентами

    public PatientSelectDialog(Frame parent){
        // Modal, so setVisible(true) in search blocks the calling thread until the dialog is
        // disposed.
        super(parent, true);
        // Creates patientsTable, which the table setup below needs.
        initComponents();
        accepted = false;
        setLocationRelativeTo(parent);
        // Настраиваем таблицу
        patientsTable.createTableModel(
                new String[]{"Дата", "Работник", "Дата рожд.",
                        "Место работы", "Профессия", "Тип медосмотра",
                        "Паспорт №", "Дата заключ."},
                new Integer[]{75, 150, 80, 150, 120, 100, 80, 100});
        // Single selection means OK acts on exactly one examination.
        patientsTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        patientsTable.useDefaultSorter();
    }

    /**
     * Осуществляет поиск медосмотров по заданной строке
     * @param stSearch  Строка поиска
     * @param count Количество для постепенного заполнения таблицы
     */
    public final void search(String stSearch, int count) {
        selectedExamination = null;
        accepted = false;
        // count is passed to the table's gradual filler together with the query.
        patientsTable.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(),
                ExaminationDao.buildExaminationSearchQuery(stSearch), count);
        // Must come last: the fields are reset and the table is filled before the modal dialog
        // blocks here.
        setVisible(true);
    }


    /* AUTO-GENERATED FOR NETBEANS Form COMPONENTS ************************/

    void initComponents() {
        // Создаем компоненты
        contentPanel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();
        bottomSeparator = new javax.swing.JSeparator();
        topSeparator = new javax.swing.JSeparator();
        okButton = new javax.swing.JButton();
        patientsTable = new ru.medsoftpro.util.table.PanelGradualTable();

        // Closing with the window button disposes the dialog without touching accepted, so it
        // stays false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(875, 545));
        setPreferredSize(new java.awt.Dimension(875, 545));

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16));
        titleLabel.setText("Выберите пациента из списка");
        contentPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 500, 26));
        contentPanel.add(bottomSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 840, 10));
        contentPanel.add(topSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 460, 840, 10));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        okButton.setText("ОК");
        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // Pressing OK with nothing selected still closes the dialog, leaving accepted
                // false and selectedExamination null.
                if (patientsTable.getSelectedRow() == -1) {
                    accepted = false;
                }
                else {
                    // The table row only supplies an id; the examination itself is fetched again
                    // through ExaminationDao.
                    selectedExamination = ExaminationDao.findExaminationById(patientsTable.getSelectedTableRow().getId());
                    accepted = true;
                }
                dispose();
            }
        });
        contentPanel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(590, 470, 260, -1));
        contentPanel.add(patientsTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 840, 400));

        GroupLayout layout = new GroupLayout(getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).
            addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 859, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).
            addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 502, GroupLayout.PREFERRED_SIZE)
        );
        pack();
    }

    // Variables declaration - do not modify
    private javax.swing.JPanel contentPanel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JSeparator topSeparator;
    private javax.swing.JSeparator bottomSeparator;
    private javax.swing.JButton okButton;

}
