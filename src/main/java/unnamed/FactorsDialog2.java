/*
 * Lets the user mark, for each factor of one Examination, whether a permanent contraindication was
 * found, and saves the examination when something changed. The constructor sets up a three-column
 * table with a renderer that draws the third column as checkboxes and a click listener that flips
 * a factor's flag. setExamination then loads one row per factor. Clicks in the third column change
 * the factor object at once and set changed, and the OK button saves the examination only if
 * changed is true, then sets saved and closes. Closing the window without OK saves nothing, though
 * flags already flipped on the factor objects stay changed in memory.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.forTable.FactorDisabilityForTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

public final class FactorsDialog2 extends JDialog {
    Examination examination;

    /**
     * Set true by the OK button whether or not anything was saved; it stays false if the window is
     * closed another way.
     */
    boolean saved;
    /**
     * Set by the click listener on a single click in the selection column and read by the OK
     * button to decide whether to save; nothing here resets it.
     */
    boolean changed;

    public FactorsDialog2(Frame parent) {
        super(parent, true);
        initComponents();

        saved = false;

        setLocationRelativeTo(parent);

        // The widths line up with these three headers; the selection column is index 2, which the
        // click listener tests.
        final String[] headerNames = { "№ п/п", "Наименование", "Выбор" };
        final Integer[] columnWidths = { 20, 450, 20};

        factorsTable.createTableModel(headerNames, columnWidths);

        factorsTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Registered under Object.class, the fallback type for table cells.
        factorsTable.getTable().setDefaultRenderer(Object.class, new DisabilityCellRenderer());

        factorsTable.getTable().addMouseListener(new FactorClickListener(factorsTable));
    }

    /**
     * Stores the examination and fills the table with its factors and their permanent flags.
     */
    void setExamination(Examination exam) {
        // exam and its factor list must be non-null. changed is not reset here, so a click made
        // before a second call still makes OK save the new examination.
        examination = exam;
        List<TableRow> rows = new ArrayList<TableRow>();
        for (ExaminationFactor examFactor : exam.getFactors()) {
            // Each row carries the factor and a copy of its flag taken now; the click listener
            // reads the flag back from the row, not from the factor.
            rows.add(new FactorDisabilityForTable(examFactor, examFactor.getPermanentDisabled()));
        }
        factorsTable.updateTable(rows);
    }

    private void initComponents() {
        FactorsDialog2 dialog = this;

        panel = new JPanel();
        dialog.titleLabel = new JLabel();
        dialog.bottomSeparator = new JSeparator();
        dialog.topSeparator = new JSeparator();
        dialog.okButton = new JButton();
        dialog.factorsTable = new PanelWithTable();
        dialog.factorsLabel = new JLabel();

        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        Dimension size = new Dimension(635, 365);
        dialog.setMinimumSize(size);
        dialog.setPreferredSize(size);

        dialog.panel.setLayout(new AbsoluteLayout());

        dialog.titleLabel.setFont(new Font("SansSerif", 0, 16));
        dialog.titleLabel.setText("Факторы, к которым выявлены постоянные противопоказания ");
        dialog.panel.add(dialog.titleLabel, new AbsoluteConstraints(10, 10, 600, 26));
        dialog.panel.add(dialog.bottomSeparator, new AbsoluteConstraints(10, 40, 600, 10));
        dialog.panel.add(dialog.topSeparator, new AbsoluteConstraints(10, 280, 600, 10));
        dialog.okButton.setFont(new Font("Tahoma", 0, 12));
        dialog.okButton.setText("ОК");
        dialog.okButton.addActionListener(new ActionListener() {
            @Override
            public  final void actionPerformed(ActionEvent evt) {
                if (dialog.changed) {
                    ExaminationDao.saveExamination(dialog.examination);
                }

                dialog.saved = true;

                dialog.dispose();
            }
        });
        // Height -1 keeps the button's preferred height, while x, y and width are fixed in pixels.
        dialog.panel.add(dialog.okButton, new AbsoluteConstraints(370, 290, 240, -1));
        dialog.panel.add(dialog.factorsTable, new AbsoluteConstraints(10, 80, 600, 190));
        dialog.factorsLabel.setFont(new Font("Tahoma", 0, 12));
        dialog.factorsLabel.setText("Факторы");
        dialog.panel.add(dialog.factorsLabel, new AbsoluteConstraints(10, 50, 160, 30));

        GroupLayout layout = new GroupLayout(dialog.getContentPane());
        dialog.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(dialog.panel, GroupLayout.PREFERRED_SIZE, 620, GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(dialog.panel, GroupLayout.PREFERRED_SIZE, 324, GroupLayout.PREFERRED_SIZE));

        dialog.pack();
    }

    private JButton okButton;
    private JLabel titleLabel;
    private JLabel factorsLabel;
    private JPanel panel;
    private JSeparator topSeparator;
    private JSeparator bottomSeparator;
    PanelWithTable factorsTable;

    /** Shows the first two columns as text and the selection column as a checkbox. */
    final class DisabilityCellRenderer extends DefaultTableCellRenderer {
        DisabilityCellRenderer() {
            super();
        }

        @Override
        public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Columns 0 and 1 become fresh borderless text fields showing toString of the value,
            // or empty text for null; every other column becomes a centered checkbox.
            if (column == 0 || column == 1) {
                JTextField lbl = new JTextField();

                lbl.setBorder(new EmptyBorder(1, 2, 1, 2));

                if (value == null) {
                    lbl.setText("");
                } else {
                    lbl.setText(value.toString());
                }

                return lbl;
            } else {
                JCheckBox chkbox = new JCheckBox();
                chkbox.setBackground(Color.WHITE);
                chkbox.setForeground(Color.BLACK);

                // parseBoolean is true only for the text "true" in any letter case, so any other
                // value, like null, shows an unchecked box.
                if ( value != null) {
                    Boolean val = Boolean.parseBoolean(value.toString());
                    chkbox.setSelected(val);
                } else {
                    chkbox.setSelected(false);
                }

                chkbox.setHorizontalAlignment(SwingConstants.CENTER);
                return chkbox;
            }
        }
    }

    /** Toggles the permanent disability flag when the selection column is clicked. */
    final class FactorClickListener extends MouseAdapter {
        private final PanelWithTable table;

        FactorClickListener(PanelWithTable table) {
            super();
            this.table = table;
        }

        @Override
        public final void mouseMoved(MouseEvent e) {
            super.mouseMoved(e);
        }

        @Override
        public final void mouseClicked(MouseEvent e) {
            // Only a click count of exactly 1 is handled; the second event of a double click has
            // count 2 and is skipped, so a double click toggles once.
            if (e.getClickCount() != 1) {
                return;
            }

            if (table.getTable().getSelectedColumn() == 2) {
                Object row = table.getSelectedTableRow();
                // The cast assumes every row in this table is a FactorDisabilityForTable, as
                // setExamination builds them.
                FactorDisabilityForTable factor = (FactorDisabilityForTable) row;

                if (factor.getExamFactor() != null) {
                    ExaminationFactor examFactor = factor.getExamFactor();

                    // The new value is the opposite of the flag stored in the row. For example, a
                    // row showing false sets the factor to true, and the replacement row built
                    // next carries true, so the checkbox redraws checked.
                    examFactor.setPermanentDisabled(!factor.isDisability());

                    FactorDisabilityForTable factorForTable = new FactorDisabilityForTable(examFactor, examFactor.getPermanentDisabled());
                    table.changeRowInTable(factorForTable);
                }

                // Set even when the row has no factor, so OK will still save the examination.
                changed = true;
            }
        }
    }
}
