/*
 * Builds a fixed-size legend for the journal's row colours: four TableRowColor rows captioned with
 * examination states sit in a titled "Журнал" group, and a fifth row sits alone in a "Выбранная
 * строка" group. The constructor first lets initComponents create and position every component. It
 * then gives the rows their captions, one shared grey line border and the parent dialog. The row
 * fields are null until initComponents has run.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.color.TableRowColor;

public final class ColorLegendPanel extends JPanel {

    public ColorLegendPanel(Dialog parentDialog) {
        initComponents();

        // One border instance is shared by all five rows. The selected-row entry gets no caption
        // text here, only this border and the parent.
        Border border = BorderFactory.createLineBorder(new Color(150, 150, 150));

        completedColor.setText("Законченный медицинский осмотр");
        inProgressColor.setText("Незаконченный медосмотр");
        unknownStatusColor.setText("Статус неизвестен (медосмотр не начинался)");
        notConductedColor.setText("Медосмотр не проводился");

        completedColor.setLabelBorder(border);
        inProgressColor.setLabelBorder(border);
        unknownStatusColor.setLabelBorder(border);
        notConductedColor.setLabelBorder(border);

        selectedColor.setLabelBorder(border);

        // Each row, including the selected-row entry, receives the dialog through setParent.
        completedColor.setParent(parentDialog);
        inProgressColor.setParent(parentDialog);
        unknownStatusColor.setParent(parentDialog);
        notConductedColor.setParent(parentDialog);
        selectedColor.setParent(parentDialog);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        journalPanel = new JPanel();
        notConductedColor = new TableRowColor();
        unknownStatusColor = new TableRowColor();
        inProgressColor = new TableRowColor();
        completedColor = new TableRowColor();
        selectedRowPanel = new JPanel();
        selectedColor = new TableRowColor();
        titleLabel = new JLabel();

        // Minimum and preferred size are both 870 by 480, the same as LocationManagementPanel.
        // AbsoluteLayout places every child at fixed pixel coordinates instead of resizing it.
        setMinimumSize(new Dimension(870, 480));
        setPreferredSize(new Dimension(870, 480));
        setLayout(new AbsoluteLayout());

        journalPanel.setBorder(BorderFactory.createTitledBorder(null, "Журнал", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12))); // NOI18N
        journalPanel.setLayout(new AbsoluteLayout());
        // Rows are added bottom-up but drawn by their y offsets, so on screen completed comes
        // first at y 20, then in progress at 50, unknown status at 80 and not conducted at 110. A
        // height of -1 lets AbsoluteLayout use each row's preferred height.
        journalPanel.add(notConductedColor, new AbsoluteConstraints(10, 110, 840, -1));
        journalPanel.add(unknownStatusColor, new AbsoluteConstraints(10, 80, 840, -1));
        journalPanel.add(inProgressColor, new AbsoluteConstraints(10, 50, 840, -1));
        journalPanel.add(completedColor, new AbsoluteConstraints(10, 20, 840, -1));

        // The group is 150 pixels tall, enough for the last row, which starts at y 110. The
        // selected-row group below starts at y 200.
        add(journalPanel, new AbsoluteConstraints(10, 40, 860, 150));

        selectedRowPanel.setBorder(BorderFactory.createTitledBorder(null, "Выбранная строка", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12))); // NOI18N
        selectedRowPanel.setLayout(new AbsoluteLayout());
        selectedRowPanel.add(selectedColor, new AbsoluteConstraints(10, 20, 840, -1));

        add(selectedRowPanel, new AbsoluteConstraints(10, 200, 860, 60));

        titleLabel.setFont(new Font("Tahoma", 0, 14));
        titleLabel.setText("Цвет строк журнала");
        add(titleLabel, new AbsoluteConstraints(10, 10, 370, 20));

    }

    private JPanel journalPanel;
    private JPanel selectedRowPanel;
    private JLabel titleLabel;
    /**
     * Row fields are package-private rather than private, so other classes in this package can
     * reach the colour rows directly.
     */
    TableRowColor completedColor;
    TableRowColor notConductedColor;
    TableRowColor inProgressColor;
    TableRowColor selectedColor;
    TableRowColor unknownStatusColor;
}
