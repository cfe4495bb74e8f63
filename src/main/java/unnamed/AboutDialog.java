/*
 * Builds a fixed-size, non-resizable about and registration dialog laid out with absolute
 * coordinates. It shows a splash image, a title, an optional network-version label, the
 * registration state, an info area and two clickable links. The version, contact and registration
 * texts are looked up through StartReport.getString when the dialog is built. The public fields
 * let the caller fill the registration label and the info area before showing the dialog. The
 * exitButton starts registration, and the two inner listener classes handle the links: one opens
 * the instruction address in a browser, the other opens a StartReport dialog.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import report.main.StartReport;

import ru.medsoftpro.util.BrowserControl;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.JHyperlinkLabel;
import ru.medsoftpro.util.MsfLink;
import ru.medsoftpro.util.NJlabel;
import ru.medsoftpro.util.SUtil;

public final class AboutDialog extends JDialog{
    
    /**
     * Public so the caller can choose between versionText and unregisteredVersionText when it sets
     * registeredLabel; all four texts are looked up once for each dialog instance.
     */
    public final String versionText = StartReport.getString("ZV");
    public final String unregisteredVersionText = StartReport.getString("NZV");
    public final String contactsText = StartReport.getString("RP");
    private final String registerText = StartReport.getString("R");
    
    private JButton okButton;
    public JButton exitButton;
    private JLabel iconLabel;
    public JLabel infoLabel, registeredLabel;
    private MsfLink logoLink;
    private NJlabel networkVersionLabel, titleLabel;
    private JHyperlinkLabel instructionLink, licenseLink;

    public AboutDialog(Frame parent) {
        super(parent);
        logoLink = new MsfLink();
        instructionLink = new JHyperlinkLabel();
        titleLabel = new NJlabel();
        networkVersionLabel = new NJlabel();
        exitButton = new JButton();
        registeredLabel = new JLabel();
        okButton = new JButton();
        infoLabel = new JLabel();
        iconLabel = new JLabel();
        licenseLink = new JHyperlinkLabel();

        // Closing the window disposes only this dialog; okButton does the same through dispose().
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(625, 535));
        setPreferredSize(new java.awt.Dimension(625, 535));
        setResizable(false);
        // AbsoluteLayout places each component at the given x, y, width and height, where -1 keeps
        // the component's preferred size; for example logoLink sits at (20, 40) and is 410 pixels
        // wide.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        logoLink.setFont(new java.awt.Font("Serif", 0, 58)); // NOI18N
        getContentPane().add(logoLink, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 40, 410, -1));

        instructionLink.setForeground(new java.awt.Color(255, 255, 255));
        instructionLink.setHorizontalAlignment(SwingConstants.LEFT);
        instructionLink.setText("https://vendor.example/listexam302/instruction.html");
        instructionLink.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        getContentPane().add(instructionLink, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 280, 340, -1));

        titleLabel.setText("<html>Списки контингента</html>");
        titleLabel.setFont(new Font("Tahoma", 0, 22)); // NOI18N
        getContentPane().add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 130, 300, -1));

        networkVersionLabel.setForeground(new Color(10, 10, 10));
        networkVersionLabel.setText("Сетевая версия");
        networkVersionLabel.setFont(new Font("Tahoma", 0, 20)); // NOI18N
        getContentPane().add(networkVersionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 200, 200, -1));

        exitButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        exitButton.setText("Выход");
        exitButton.setName("btnR");
        exitButton.setPreferredSize(new java.awt.Dimension(150, 25));
        // Despite the field name, this button starts the registration flow with this dialog as
        // owner. After startRegDialog returns, only a passing isRightReg check disables the button
        // and shows the registered text, so a failed attempt leaves it clickable for another try.
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                StartReport.startRegDialog(AboutDialog.this);
                if(StartReport.isRightReg()){
                    exitButton.setEnabled(false);
                    registeredLabel.setText(versionText);
                }
            }
        });
        getContentPane().add(exitButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 350, 200, -1));

        registeredLabel.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        registeredLabel.setForeground(new Color(0, 102, 102));
        registeredLabel.setText("<html>Зарегистрированная версия</html>");
        registeredLabel.setName("lblV");
        getContentPane().add(registeredLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 320, 370, -1));

        okButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("OK");
        okButton.setPreferredSize(new java.awt.Dimension(100, 25));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });
        getContentPane().add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(320, 470, 290, -1));

        // The label is opaque so the white background actually paints; a grey line border with 1
        // and 2 pixel padding frames it. Its text stays empty until the caller sets it.
        infoLabel.setBackground(new java.awt.Color(255, 255, 255));
        infoLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        infoLabel.setVerticalAlignment(SwingConstants.TOP);
        infoLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)), BorderFactory.createEmptyBorder(1, 2, 1, 2)));
        infoLabel.setMinimumSize(new java.awt.Dimension(488, 66));
        infoLabel.setOpaque(true);
        infoLabel.setPreferredSize(new java.awt.Dimension(488, 66));
        getContentPane().add(infoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 390, 599, -1));

        // The image must be on the classpath at this path, since getResource returns null when it
        // is not found.
        iconLabel.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/splash.jpg"))); // NOI18N
        iconLabel.setVerticalAlignment(SwingConstants.TOP);
        getContentPane().add(iconLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 600, 300));

        licenseLink.setText("Сведения о лицензии");
        licenseLink.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        getContentPane().add(licenseLink, new org.netbeans.lib.awtextra.AbsoluteConstraints(470, 320, 150, -1));

        // pack applies the 625x535 preferred size before SUtil.setCenter runs, so centering uses
        // the final size.
        pack();
        
        SUtil.setCenter (this);
        
        // Replaces the text set above with the looked-up registration text after packing, so the
        // button keeps the 200-pixel width from its constraints.
        exitButton.setText(registerText);
        
        // Visibility is decided once, by a fresh LicenseChecker at construction, and is not
        // re-evaluated while the dialog is open.
        if(new LicenseChecker().isNetworkVersion())networkVersionLabel.setVisible(true);
        else                        networkVersionLabel.setVisible(false);
        
        // The same address is shown in the label and given to prepareLabel; InstructionListener
        // later opens whatever object the link passes to it.
        instructionLink.prepareLabel("https://vendor.example/listexam302/instruction.html");
        instructionLink.setObserver(new InstructionListener());
        // Set again after prepareLabel and setObserver, so white is the final foreground whatever
        // those calls applied.
        instructionLink.setForeground(Color.WHITE);
        
        licenseLink.prepareLabel("Сведения о лицензии");
        licenseLink.setObserver(new LicenseListener());
    }
    
    /**
     * Passes the toString of the object received from the link to BrowserControl.displayURL.
     */
    final class InstructionListener implements InterformListener {

        public void action(Object object) {
            BrowserControl.displayURL(object.toString());
        }
        
    }
    
    /**
     * Opens the StartReport dialog owned by this AboutDialog and ignores the object passed by the
     * link.
     */
    final class LicenseListener implements InterformListener {
        
        private AboutDialog owner = AboutDialog.this;
        
        LicenseListener() {
            
        }

        public void action(Object object) {
            StartReport.startDialog(owner);
        }
    }
}
