/*
 * Modal dialog with two tabs, each showing a caption above a PhraseTemplatePanel: one tab for
 * general recommendations to a worker after a medical examination, one for final-act
 * recommendations. The constructor builds and sizes every component once. showTab must be called
 * afterwards to load both panels and show the dialog at the chosen tab. Because loading runs on
 * every showTab call, reopening the same instance reloads both panels.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public final class RecommendationsDialog extends JDialog {
    private JTabbedPane tabbedPane;
    private JLabel generalRecommendationsLabel;
    private JLabel conclusionLabel;
    private JPanel generalPanel;
    private JPanel conclusionPanel;
    private PhraseTemplatePanel conclusionContent;
    private PhraseTemplatePanel generalContent;

    public RecommendationsDialog(Window parent) {
        // DOCUMENT_MODAL blocks input to the parent's window hierarchy while the dialog is
        // visible, so setVisible(true) in showTab does not return until the dialog is closed.
        super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
        this.tabbedPane = new JTabbedPane();
        this.generalPanel = new JPanel();
        this.generalRecommendationsLabel = new JLabel();
        this.generalContent = new PhraseTemplatePanel();
        this.conclusionPanel = new JPanel();
        this.conclusionContent = new PhraseTemplatePanel();
        this.conclusionLabel = new JLabel();

        // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the dialog disposes it rather than
        // only hiding it.
        this.setDefaultCloseOperation(2);
        this.setTitle("Шаблоны записей протокола");

        this.tabbedPane.setFont(new Font("Tahoma", 0, 12));

        this.generalPanel.setLayout(new AbsoluteLayout());

        this.generalRecommendationsLabel.setFont(new Font("Tahoma", 0, 14));
        this.generalRecommendationsLabel.setText("Общии рекомендации работнику по окончании медосмотра");
        this.generalPanel.add(this.generalRecommendationsLabel, new AbsoluteConstraints(10, 7, 750, 30));
        // The first tab uses absolute positions: the caption spans y 7 to 37 and the template
        // panel starts at y 40, leaving a 3-pixel gap that the second tab's GroupLayout
        // reproduces.
        this.generalPanel.add(this.generalContent, new AbsoluteConstraints(10, 40, 870, 480));

        this.tabbedPane.addTab("Рекомендации", this.generalPanel);

        this.conclusionLabel.setFont(new Font("Tahoma", 0, 14));
        this.conclusionLabel.setText("Рекомендации заключительного акта");

        GroupLayout conclusionPanelLayout = new GroupLayout(this.conclusionPanel);
        this.conclusionPanel.setLayout(conclusionPanelLayout);
        // -2 is GroupLayout.PREFERRED_SIZE and 32767 is Short.MAX_VALUE; the 880-pixel minimum gap
        // fixes the panel width, while the two stretchable zero gaps center the 750-pixel caption
        // and the 870-pixel content.
        conclusionPanelLayout.setHorizontalGroup(conclusionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 880, 32767).addGroup(conclusionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(conclusionPanelLayout.createSequentialGroup().addGap(0, 0, 32767).addGroup(conclusionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.conclusionLabel, -2, 750, -2).addComponent(this.conclusionContent, -2, 870, -2)).addGap(0, 0, 32767))));
        // Vertically the panel is at least 534 pixels, while caption 30, gap 3 and content 480 sum
        // to 513, so the flexible gaps share the remaining space above and below.
        conclusionPanelLayout.setVerticalGroup(conclusionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 534, 32767).addGroup(conclusionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(conclusionPanelLayout.createSequentialGroup().addGap(0, 0, 32767).addComponent(this.conclusionLabel, -2, 30, -2).addGap(3, 3, 3).addComponent(this.conclusionContent, -2, 480, -2).addGap(0, 0, 32767))));
        this.tabbedPane.addTab("Рекомендации заключительного акта", this.conclusionPanel);

        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.tabbedPane));
        // The tabbed pane keeps its preferred 563-pixel height, and the trailing flexible gap
        // absorbs any extra height.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(this.tabbedPane, -2, 563, -2).addGap(0, 0, 32767)));

        this.pack();
        // pack runs first so the dialog already has its final size when it is centered on the
        // parent.
        setLocationRelativeTo(parent);
    }

    /**
     * index 0 selects the general tab and 1 the final-act tab; any other value makes JTabbedPane
     * throw before the dialog is shown.
     */
    public final void showTab(int index) {
        fillTemplates();
        this.tabbedPane.setSelectedIndex(index);
        this.setVisible(true);
    }

    /**
     * Both panels are reloaded whichever tab is selected, each receiving this dialog and its own
     * number, 0 or 1.
     */
    private void fillTemplates() {
        this.generalContent.load(this, 0);
        this.conclusionContent.load(this, 1);
    }
}
