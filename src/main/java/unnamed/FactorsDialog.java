/*
 * Lets the user mark which risk factors of one examination are temporarily disabled, and saves the
 * examination if any mark was clicked. After construction the caller passes the examination to
 * setExamination, which wraps each factor and its current flag into a three-column table. A single
 * click in the choice column flips the flag on the factor entity itself, redraws that row and sets
 * confirmed. OK then saves through ExaminationDao only when confirmed is set, marks the dialog
 * accepted and disposes it. The custom renderer draws the first two columns as borderless text and
 * the third as a centred checkbox.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.forTable.FactorDisabilityForTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * Диалог Редактирования факторов риска
 */
public final class FactorsDialog extends JDialog{
    /**
     * Must be set through setExamination before the table is filled or OK is pressed; clicks in
     * the table change its factor objects in place.
     */
    Examination examination;  // Текущий осмотр учета диспансеризации
    PanelWithTable factorsTable;

    boolean accepted;  // Принято ли решение окна пользователем
    /**
     * Starts false by field default and is set by any single click in the choice column, even one
     * on a row without a factor.
     */
    boolean confirmed;  // Были ли изменены отметки факторов

    public FactorsDialog(Frame parent){
        super(parent, true);
        initComponents();
        accepted = false;
        setLocationRelativeTo(parent);
        // Настраиваем таблицу
        factorsTable.createTableModel(
                new String[]{"№ п/п", "Наименование", "Выбор"},
                new Integer[]{20 ,450, 20});
        // Single selection makes getSelectedTableRow in the click handler return one row.
        factorsTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        factorsTable.getTable().setDefaultRenderer(Object.class, new FactorCellRenderer());
        // The adapter is given the same table panel that this dialog holds.
        factorsTable.getTable().addMouseListener(new FactorClickAdapter(factorsTable));
    }

    final class FactorClickAdapter extends MouseAdapter{
        // Обработчик кликов мышкой по таблице
        private final PanelWithTable factorsTable;

        FactorClickAdapter(PanelWithTable table) {
            factorsTable = table;
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            super.mouseMoved(e);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Only events with click count 1 act, so the second event of a double click does not
            // toggle the flag back; column index 2 is the choice column.
            if (e.getClickCount() == 1) {
                if (factorsTable.getTable().getSelectedColumn() == 2) {
                    FactorDisabilityForTable forTable = (FactorDisabilityForTable) factorsTable.getSelectedTableRow();
                    if (forTable.getExamFactor() != null) {
                        ExaminationFactor examFactor = forTable.getExamFactor();
                        // The new flag is the inverse of the one shown in the row and is written
                        // onto the entity; the row is then replaced by a fresh wrapper built from
                        // the entity's updated value.
                        examFactor.setTempDisabled(!forTable.isDisability());
                        factorsTable.changeRowInTable(new FactorDisabilityForTable(examFactor, examFactor.getTempDisabled()));
                    }
                    // Set even when the row has no factor, in which case OK still saves the
                    // examination.
                    confirmed = true;
                }
            }
        }
    }

    /**
     * Stores the examination and fills the table with its factors.
     */
    void setExamination(Examination exam) {
        examination = exam;
        // Replaces every row, so a second call shows the new examination's factors; confirmed is
        // not reset here.
        factorsTable.updateTable(buildTableRows());
    }

    /**
     * Построитель кастомной модели строк таблицы
     * @return Список строк таблицы
     */
    List<TableRow> buildTableRows() {
        // Заполняем таблицу
        List<TableRow> list = new ArrayList<TableRow>();
        // Each factor becomes one row, in getFactors order, carrying its current tempDisabled flag
        // as the checkbox value.
        for (ExaminationFactor examFactor : examination.getFactors()) {
            list.add(new FactorDisabilityForTable(examFactor, examFactor.getTempDisabled()));
        }
        return list;
    }

    final class FactorCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // A new component is built for every cell painted. isSelected and hasFocus are
            // ignored, so selected rows look the same as the others.
            if (column ==0 || column == 1 ) {
                JTextField lbl = new JTextField();
                lbl.setBorder(new EmptyBorder(1,2,1,2));
                if (value == null)
                    lbl.setText("" );
                else
                    lbl.setText (value.toString());
                return lbl;
            }
            else {
                JCheckBox chbox= new JCheckBox();
                chbox.setBackground(Color.WHITE);
                chbox.setForeground(Color.BLACK);
                 if (value != null){
                     // Boolean.parseBoolean is true only for "true" in any case, so any other text
                     // such as "1" shows unchecked; a null value also shows unchecked.
                     Boolean val= Boolean.parseBoolean(value.toString());
                     chbox.setSelected(val);                 }
                 else{
                     chbox.setSelected(false);
                 }
                 chbox.setHorizontalAlignment(SwingConstants.CENTER);
                 return chbox;
            }

        }
    }


    /* AUTO-GENERATED FOR NETBEANS Form COMPONENTS ************************/

    final void initComponents() {
        // Создаем компоненты
        contentPanel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();
        bottomSeparator = new javax.swing.JSeparator();
        topSeparator = new javax.swing.JSeparator();
        okButton = new javax.swing.JButton();
        factorsTable = new PanelWithTable();
        factorsLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(635, 365));
        setPreferredSize(new java.awt.Dimension(635, 365));

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16));
        titleLabel.setText("Факторы, к которым выявлены временные противопоказания ");
        contentPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 600, 26));
        contentPanel.add(bottomSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 600, 10));
        contentPanel.add(topSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 280, 600, 10));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        okButton.setText("ОК");
        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // Saves only after at least one click in the choice column; accepted becomes true
                // whether or not anything was saved.
                if (confirmed)
                    ExaminationDao.saveExamination(examination);
                accepted = true;
                dispose();
            }
        });
        contentPanel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(370, 290, 240, -1));
        contentPanel.add(factorsTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 80, 600, 190));

        factorsLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        factorsLabel.setText("Факторы");
        contentPanel.add(factorsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 160, 30));

        // GroupLayout only holds the content panel at its preferred size; the absolute coordinates
        // inside contentPanel place the components.
        GroupLayout layout = new GroupLayout(getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).
            addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 620, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).
            addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 324, GroupLayout.PREFERRED_SIZE)
        );
        pack();
    }

    // Variables declaration - do not modify
    private javax.swing.JPanel contentPanel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel factorsLabel;
    private javax.swing.JSeparator topSeparator;
    private javax.swing.JSeparator bottomSeparator;
    private javax.swing.JButton okButton;

}
