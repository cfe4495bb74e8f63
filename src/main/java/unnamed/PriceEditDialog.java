/*
 * A modal dialog for editing the price of one price-list row. The caller passes the row to
 * showPriceEdit, which fills the description label and the price field from it and then blocks in
 * setVisible until the dialog closes. The OK handler parses the field, writes the value back into
 * the row with setPrice, sets confirmed and disposes the dialog. After showPriceEdit returns, the
 * caller reads confirmed to learn whether the row changed; closing the window any other way leaves
 * confirmed false and the row untouched.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public final class PriceEditDialog extends JDialog {

    public PriceEditDialog(Dialog owner) {
        // Passing true makes the dialog modal, which is what lets showPriceEdit block in
        // setVisible until OK or close.
        super(owner, true);
        initComponents();
        setLocationRelativeTo(owner);
    }

    /**
     * This blocks until the dialog closes. confirmed is reset on every call, so an OK from an
     * earlier call never carries over. When the row has no price, the field is left blank.
     */
    public final void showPriceEdit(PriceList.PriceRow priceEdit) {
        // Wrapping the text in html lets the JLabel break a long description over lines inside its
        // 460-pixel-wide area.
        infoLabel.setText("<html>" + priceEdit.getColumnValue(0) + "</html>");
        // Kept in a field so the OK handler, which runs later on the event thread, knows which row
        // to update.
        this.priceEdit = priceEdit;
        confirmed = false;
        if (priceEdit.price != null) {
            // Float.toString gives a dot-separated form, so a price of 1500 shows as "1500.0".
            priceField.setText(Float.toString(priceEdit.price));
        } else {
            priceField.setText("");
        }
        setVisible(true);
    }

    private void initComponents() {
        contentPanel = new JPanel();
        infoLabel = new JLabel();
        priceLabel = new JLabel();
        separator1 = new JSeparator();
        separator2 = new JSeparator();
        okButton = new JButton();
        priceField = new NumberField();
        examTypeLabel = new JLabel();

        // Closing with the window button disposes the dialog without running the OK handler, so
        // confirmed stays false.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        contentPanel.setLayout(new AbsoluteLayout());

        infoLabel.setFont(new Font("Tahoma", 0, 14));
        // showPriceEdit overwrites this text before every display.
        infoLabel.setText("<html>Ультразвуковое исследование органов брюшной полости и других каких то органов</html>");
        infoLabel.setVerticalAlignment(SwingConstants.TOP);
        contentPanel.add(infoLabel, new AbsoluteConstraints(10, 30, 460, 40));

        priceLabel.setFont(new Font("Tahoma", 0, 12));
        priceLabel.setText("Цена");
        contentPanel.add(priceLabel, new AbsoluteConstraints(10, 90, 70, 20));
        contentPanel.add(separator1, new AbsoluteConstraints(10, 120, 460, 10));
        contentPanel.add(separator2, new AbsoluteConstraints(10, 80, 460, 10));

        okButton.setText("ОК");
        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Blank or whitespace-only text stores null. Otherwise commas become dots, so
                // "12,50" parses as 12.5. If parseFloat throws, the two following lines do not
                // run, so confirmed stays false and the dialog stays open.
                priceEdit.setPrice(priceField.getText().trim().isEmpty() ? null : Float.parseFloat(priceField.getText().replace(",", ".")));
                confirmed = true;
                dispose();
            }
        });
        contentPanel.add(okButton, new AbsoluteConstraints(300, 130, 170, -1));

        priceField.setText("sMoneyTextField1");
        contentPanel.add(priceField, new AbsoluteConstraints(90, 90, 380, -1));

        examTypeLabel.setFont(new Font("Tahoma", 1, 14));
        examTypeLabel.setText("Вид обследования:");
        contentPanel.add(examTypeLabel, new AbsoluteConstraints(10, 0, 150, 30));

        // The content pane holds only the absolute-layout panel at a fixed 482 by 163, and pack
        // sizes the dialog around it.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 482, GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE));
        pack();
    }

    /**
     * Only the OK handler sets this to true, and showPriceEdit resets it on each call.
     */
    public boolean confirmed = false;
    public PriceList.PriceRow priceEdit;
    private JButton okButton;
    private JLabel examTypeLabel;
    private JLabel priceLabel;
    private JPanel contentPanel;
    private JSeparator separator1;
    private JSeparator separator2;
    private JLabel infoLabel;
    private NumberField priceField;
}
