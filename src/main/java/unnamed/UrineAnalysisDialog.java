/*
 * A modal dialog for entering a clinical urine analysis: urine quantity in ml, color,
 * transparency, specific gravity, reaction, protein, epithelium, leukocytes, erythrocytes,
 * cylinders, mucus, salts and glucose, plus the date the analysis was done. A caller fills it
 * through setResult, which shows the dialog and blocks until it closes. The caller then checks
 * isCompleted and reads getDateResult, getResultText (a one-line summary) and getNotes. The raw
 * state passes through PanelStateStore, with applyPanelText on the way in and capturePanelText on
 * the way out.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;

/**
 * Implements the ResultDialog contract so the exam table code can drive any analysis dialog the
 * same way: preload, show, then read the results back.
 */
public final class UrineAnalysisDialog extends JDialog implements ExamTableUtil.ResultDialog {
    
    private JButton calendarButton;
    private JPanel contentPanel;
    private SDataTextField dateField;
    private JTextField densityField; // Удельный вес
    private JTextField cylindersField; // Цилиндры
    private JTextField colorField; // Цвет
    private JLabel cylindersLabel;
    private JLabel colorLabel;
    private JLabel epitheliumLabel;
    private JTextField epitheliumField; // Эпителий
    private JLabel erythrocytesLabel;
    private JTextField erythrocytesField; // Эритроциты
    private JLabel quantityLabel;
    private JTextField quantityField; // Количество мочи
    private JLabel glucoseLabel;
    private JTextField glucoseField; // Глюкоза
    private JTextField leukocytesField; // Лейкоциты
    private JLabel leukocytesLabel;
    private JTextField mucusField; // Слизь
    private JLabel mucusLabel;
    private JLabel mlLabel;
    private JButton okButton;
    private JTextField proteinField; // Белок
    private JLabel proteinLabel;
    private JTextField transparencyField; // Прозрачность
    private JLabel transparencyLabel;
    private JTextField reactionField; // Реакция
    private JLabel reactionLabel;
    private JTextField saltsField; // Соли
    private JLabel saltsLabel;
    private JLabel specificGravityLabel;
    private JLabel titleLabel;
    private JLabel dateLabel;
    private JSeparator topSeparator;
    private JSeparator bottomSeparator;
    /**
     * Becomes true only when OK is pressed and nothing in the class clears it again. Closing the
     * window by its frame control disposes the dialog with this still false.
     */
    private boolean confirmed;

    public UrineAnalysisDialog(JFrame parent) {
        // The true flag makes the dialog modal, which is what lets setResult block on setVisible
        // until the user finishes.
        super(parent, true);
        
        contentPanel = new JPanel();
        titleLabel = new JLabel();
        bottomSeparator = new JSeparator();
        okButton = new JButton();
        topSeparator = new JSeparator();
        dateField = new SDataTextField();
        calendarButton = new JButton();
        dateLabel = new JLabel();
        proteinLabel = new JLabel();
        leukocytesField = new JTextField();
        specificGravityLabel = new JLabel();
        proteinField = new JTextField();
        densityField = new JTextField();
        transparencyLabel = new JLabel();
        transparencyField = new JTextField();
        colorLabel = new JLabel();
        colorField = new JTextField();
        leukocytesLabel = new JLabel();
        epitheliumLabel = new JLabel();
        epitheliumField = new JTextField();
        erythrocytesLabel = new JLabel();
        erythrocytesField = new JTextField();
        cylindersLabel = new JLabel();
        cylindersField = new JTextField();
        mucusLabel = new JLabel();
        mucusField = new JTextField();
        saltsLabel = new JLabel();
        saltsField = new JTextField();
        glucoseLabel = new JLabel();
        glucoseField = new JTextField();
        reactionLabel = new JLabel();
        reactionField = new JTextField();
        quantityField = new JTextField();
        mlLabel = new JLabel();
        quantityLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Minimum and preferred size are both 285x435, slightly larger than the 271x391 content
        // panel fixed below, leaving room for the window frame.
        setMinimumSize(new Dimension(285, 435));
        setPreferredSize(new Dimension(285, 435));
        // Every child is placed at fixed pixel coordinates. A width or height of -1 in
        // AbsoluteConstraints means the component's preferred size.
        contentPanel.setLayout(new AbsoluteLayout());
        
        titleLabel.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        titleLabel.setText("Клинический анализ мочи");
        contentPanel.add(titleLabel, new AbsoluteConstraints(10, 0, 230, 30));
        contentPanel.add(bottomSeparator, new AbsoluteConstraints(10, 350, 250, 11));

        okButton.setFont(new Font("Tahoma", 0, 12));
        okButton.setText("ОК");
        // OK records confirmation before disposing. Disposing ends the modal wait inside
        // setResult, so the caller sees confirmed already set.
        okButton.addActionListener(new ActionListener() {
                public final void actionPerformed(java.awt.event.ActionEvent evt) {
                confirmed = true;
                dispose();
            }
        });
        contentPanel.add(okButton, new AbsoluteConstraints(110, 360, 150, -1));

        contentPanel.add(topSeparator, new AbsoluteConstraints(10, 30, 250, 11));
        
        dateField.setFont(new Font("Tahoma", 0, 12));
        // Each input gets a distinct component name like this one. Nothing in this class reads
        // these names back.
        dateField.setName("DATE_RESULT"); 
        contentPanel.add(dateField, new AbsoluteConstraints(120, 40, 80, -1));
        
        calendarButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png")));
        calendarButton.setPreferredSize(new Dimension(23, 23));
        calendarButton.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(java.awt.event.ActionEvent e) {
                // Passes this dialog and the date field to SOptionPane, which handles picking a
                // date from a calendar and putting it into the field.
                SOptionPane.setDateFromCalendarInField(UrineAnalysisDialog.this, dateField);
            }
        });
        // Placed at x=200, right after the date field, which starts at x=120 and is 80 wide.
        contentPanel.add(calendarButton, new AbsoluteConstraints(200, 39, -1, -1));

        dateLabel.setFont(new Font("Tahoma", 0, 12));
        dateLabel.setText("Дата выполнения");
        contentPanel.add(dateLabel, new AbsoluteConstraints(10, 40, 110, 20));
        
        proteinLabel.setFont(new Font("Tahoma", 0, 12));
        proteinLabel.setText("белок");
        contentPanel.add(proteinLabel, new AbsoluteConstraints(20, 180, 50, 20));
        
        // All text fields share this setup. Because their constraints use -1, they render at the
        // 100x19 preferred size, not the 50x21 minimum. The rows run down from y=80 in 20-pixel
        // steps: quantity, color, transparency, gravity, reaction, protein, epithelium,
        // leukocytes, erythrocytes, cylinders, mucus, salts, glucose. This is the same order
        // getResultText uses.
        leukocytesField.setFont(new Font("Tahoma", 0, 12));
        leukocytesField.setMinimumSize(new Dimension(50, 21));
        leukocytesField.setName("TXT_LE");
        leukocytesField.setPreferredSize(new Dimension(100, 19));
        contentPanel.add(leukocytesField, new AbsoluteConstraints(110, 220, -1, -1));

        specificGravityLabel.setFont(new Font("Tahoma", 0, 12));
        specificGravityLabel.setText("удельный вес");
        contentPanel.add(specificGravityLabel, new AbsoluteConstraints(20, 140, -1, 20));

        proteinField.setFont(new Font("Tahoma", 0, 12));
        proteinField.setMinimumSize(new Dimension(50, 21));
        proteinField.setName("TXT_PR");
        proteinField.setPreferredSize(new Dimension(100, 19));
        contentPanel.add(proteinField, new AbsoluteConstraints(110, 180, -1, -1));

        densityField.setFont(new Font("Tahoma", 0, 12));
        densityField.setMinimumSize(new Dimension(50, 21));
        densityField.setName("TXT_DENS");
        densityField.setPreferredSize(new Dimension(100, 19));
        contentPanel.add(densityField, new AbsoluteConstraints(110, 140, -1, -1));

        transparencyLabel.setFont(new Font("Tahoma", 0, 12));
        transparencyLabel.setText("прозрачность");
        contentPanel.add(transparencyLabel, new AbsoluteConstraints(20, 120, -1, 20));

        transparencyField.setFont(new Font("Tahoma", 0, 12));
        transparencyField.setMinimumSize(new Dimension(50, 21));
        transparencyField.setName("TXT_TRANS");
        transparencyField.setPreferredSize(new Dimension(100, 19));
        contentPanel.add(transparencyField, new AbsoluteConstraints(110, 120, -1, -1));

        colorLabel.setFont(new Font("Tahoma", 0, 12));
        colorLabel.setText("цвет");
        contentPanel.add(colorLabel, new AbsoluteConstraints(20, 100, -1, 20));

        colorField.setFont(new Font("Tahoma", 0, 12));
        colorField.setMinimumSize(new Dimension(50, 21));
        colorField.setName("TXT_COLOR");
        colorField.setPreferredSize(new Dimension(100, 19));
        contentPanel.add(colorField, new AbsoluteConstraints(110, 100, -1, -1));

        leukocytesLabel.setFont(new Font("Tahoma", 0, 12));
        leukocytesLabel.setText("лейкоциты");
        contentPanel.add(leukocytesLabel, new AbsoluteConstraints(20, 220, -1, 20));

        epitheliumLabel.setFont(new Font("Tahoma", 0, 12));
        epitheliumLabel.setText("эпителий");
        contentPanel.add(epitheliumLabel, new AbsoluteConstraints(20, 200, 60, 20));

        epitheliumField.setFont(new Font("Tahoma", 0, 12));
        epitheliumField.setMinimumSize(new Dimension(50, 21));
        epitheliumField.setName("TXT_EP");
        epitheliumField.setPreferredSize(new Dimension(100, 19));
        contentPanel.add(epitheliumField, new AbsoluteConstraints(110, 200, -1, -1));

        erythrocytesLabel.setFont(new Font("Tahoma", 0, 12));
        erythrocytesLabel.setText("эритроциты");
        contentPanel.add(erythrocytesLabel, new AbsoluteConstraints(20, 240, -1, 20));

        erythrocytesField.setFont(new Font("Tahoma", 0, 12));
        erythrocytesField.setMinimumSize(new Dimension(50, 21));
        erythrocytesField.setName("TXT_ER");
        erythrocytesField.setPreferredSize(new Dimension(100, 19));
        contentPanel.add(erythrocytesField, new AbsoluteConstraints(110, 240, -1, -1));

        cylindersLabel.setFont(new Font("Tahoma", 0, 12));
        cylindersLabel.setText("цилиндры");
        contentPanel.add(cylindersLabel, new AbsoluteConstraints(20, 260, -1, 20));

        cylindersField.setFont(new Font("Tahoma", 0, 12));
        cylindersField.setMinimumSize(new Dimension(50, 21));
        cylindersField.setName("TXT_CIL");
        cylindersField.setPreferredSize(new Dimension(100, 19));
        contentPanel.add(cylindersField, new AbsoluteConstraints(110, 260, -1, -1));

        mucusLabel.setFont(new Font("Tahoma", 0, 12));
        mucusLabel.setText("слизь");
        contentPanel.add(mucusLabel, new AbsoluteConstraints(20, 280, 40, 20));

        mucusField.setFont(new Font("Tahoma", 0, 12));
        mucusField.setMinimumSize(new Dimension(50, 21));
        mucusField.setName("TXT_SL");
        mucusField.setPreferredSize(new Dimension(100, 19));
        contentPanel.add(mucusField, new AbsoluteConstraints(110, 280, -1, -1));

        saltsLabel.setFont(new Font("Tahoma", 0, 12));
        saltsLabel.setText("соли");
        contentPanel.add(saltsLabel, new AbsoluteConstraints(20, 300, 40, 20));

        saltsField.setFont(new Font("Tahoma", 0, 12));
        saltsField.setMinimumSize(new Dimension(50, 21));
        saltsField.setName("TXT_SOL");
        saltsField.setPreferredSize(new Dimension(100, 19));
        contentPanel.add(saltsField, new AbsoluteConstraints(110, 300, -1, -1));

        glucoseLabel.setFont(new Font("Tahoma", 0, 12));
        glucoseLabel.setText("глюкоза");
        contentPanel.add(glucoseLabel, new AbsoluteConstraints(20, 320, 70, 20));

        glucoseField.setFont(new Font("Tahoma", 0, 12));
        glucoseField.setMinimumSize(new Dimension(50, 21));
        glucoseField.setName("TXT_GLU");
        glucoseField.setPreferredSize(new Dimension(100, 19));
        contentPanel.add(glucoseField, new AbsoluteConstraints(110, 320, -1, -1));

        reactionLabel.setFont(new Font("Tahoma", 0, 12));
        reactionLabel.setText("реакция");
        contentPanel.add(reactionLabel, new AbsoluteConstraints(20, 160, 70, 20));

        reactionField.setFont(new Font("Tahoma", 0, 12));
        reactionField.setMinimumSize(new Dimension(50, 21));
        reactionField.setName("TXT_REAC");
        reactionField.setPreferredSize(new Dimension(100, 19));
        contentPanel.add(reactionField, new AbsoluteConstraints(110, 160, -1, -1));

        quantityField.setFont(new Font("Tahoma", 0, 12));
        quantityField.setMinimumSize(new Dimension(50, 21));
        quantityField.setName("TXT_QUANT");
        quantityField.setPreferredSize(new Dimension(100, 19));
        contentPanel.add(quantityField, new AbsoluteConstraints(110, 80, -1, -1));

        mlLabel.setFont(new Font("Tahoma", 0, 12));
        mlLabel.setText("мл");
        // The unit label sits at x=216, just past the quantity field, which starts at x=110 and is
        // 100 wide.
        contentPanel.add(mlLabel, new AbsoluteConstraints(216, 80, 40, 20));

        quantityLabel.setFont(new Font("Tahoma", 0, 12));
        quantityLabel.setText("количество");
        contentPanel.add(quantityLabel, new AbsoluteConstraints(20, 80, -1, 20));
        
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Passing -2 (GroupLayout.PREFERRED_SIZE) as both minimum and maximum pins the panel to
        // exactly 271 pixels wide. The vertical group below does the same at 391 high.
        layout.setHorizontalGroup(layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(
                contentPanel, -2, 271, -2));
        layout.setVerticalGroup(layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(
                contentPanel, -2, 391, -2));

        // pack must run before setLocationRelativeTo, because centering on the parent needs the
        // final window size.
        pack();
        
        setLocationRelativeTo(parent);
    }

    @Override
    public final void setResult(String notes, Date date, String titleName) {
        if ((notes != null) && (!notes.isEmpty())) {
            PanelStateStore.applyPanelText(this, notes);
        }
        // Checking isEmpty here prevents today's date from overwriting a date that applyPanelText
        // may already have put into the field.
        if ((date == null) && (dateField.isEmpty())) {
            dateField.setDateValue(new java.util.Date());
        } else if (date != null) {
            dateField.setDateValue(date);
        }

        // For a modal dialog this call blocks until dispose runs, either from OK or from closing
        // the window.
        setVisible(true);
    }

    @Override
    public final Date getDateResult() {
        // Returns whatever the date field holds, whether or not OK was pressed. Callers should
        // check isCompleted first.
        return dateField.getDateValue();
    }

    @Override
    public final String getNotes() {
        // The counterpart of applyPanelText in setResult. Feeding this string back into setResult
        // is meant to restore the entry.
        return PanelStateStore.capturePanelText(this);
    }

    @Override
    public final String getResultText() {
        final StringBuilder result = new StringBuilder();
        
        result.append(formatField("количество", quantityField, " мл, "));
        result.append(formatField("цвет", colorField, ", "));
        result.append(formatField("прозрачность", transparencyField, ", "));
        result.append(formatField("удельный вес", densityField, ", "));
        result.append(formatField("реакция", reactionField, ", "));
        // The "г/л" unit is appended with no space, so the value runs straight into the unit. The
        // same holds for "мл" above, except that its suffix starts with a space.
        result.append(formatField("белок", proteinField, "г/л, "));
        // Epithelium, leukocytes and erythrocytes use shortened titles in the summary, unlike
        // their labels on screen.
        result.append(formatField("эпит", epitheliumField, ", "));
        result.append(formatField("лейк", leukocytesField, ", "));
        result.append(formatField("эритр", erythrocytesField, ", "));
        result.append(formatField("цилиндры", cylindersField, ", "));
        result.append(formatField("слизь", mucusField, ", "));
        result.append(formatField("соли", saltsField, ", "));
        result.append(formatField("глюкоза", glucoseField, ", "));
        
        // trim removes the space after the last ", " separator, so the string now ends in a bare
        // comma when any field was filled.
        String str = result.toString().trim();
        
        // drop the trailing comma left by the last non-empty item
        if (!str.trim().isEmpty()) {
            String lastSymbol = str.substring(str.length()-1, str.length());
            if (lastSymbol.equals(",")) {
                str = str.substring(0, str.length()-1);
            }
        }
        
        return str;
    }

    @Override
    public final boolean isCompleted() {
        // True only if OK was pressed at some point during this dialog's lifetime.
        return confirmed;
    }
    
    /**
     * Returns "" for a blank field. Otherwise it returns the title, a space, the trimmed value and
     * then the suffix. For example, ("слизь", "+", ", ") gives "слизь +, ". An empty suffix drops
     * it, giving "слизь +". Surrounding whitespace in the user's text never reaches the summary.
     */
    private static String formatField(String title, JTextField field, String valuePrefix) {
        String value = field.getText().trim();
                
        if (value == null) {
            return "";
        }
        
        // The empty-prefix branch yields the same text as concatenating an empty suffix. Every
        // caller in this class passes a non-empty suffix.
        return (value.equals("")) ? value : ((!valuePrefix.equals("")) ? title + " " + value + valuePrefix : title + " " + value);
    }
}
