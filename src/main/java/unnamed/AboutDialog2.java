/*
 * Builds a fixed-size about dialog: a splash image with labels, two clickable link labels, a
 * register button, an OK button and a bordered status label, all placed by absolute coordinates.
 * The constructor first builds and packs every component in initComponents, then calls
 * SUtil.setCenter, replaces the register button's text with a string from StartReport.getString,
 * and shows or hides the network-version label according to LicenseChecker. The two inner
 * listeners are attached to the link labels as observers: one hands a string to
 * BrowserControl.displayURL, the other calls StartReport.startDialog. The register button runs
 * StartReport's registration dialog and, when it succeeds, disables itself and changes the version
 * label.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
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

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import report.main.StartReport;

import ru.medsoftpro.util.BrowserControl;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.JHyperlinkLabel;
import ru.medsoftpro.util.MsfLink;
import ru.medsoftpro.util.NJlabel;
import ru.medsoftpro.util.SUtil;

public final class AboutDialog2 extends JDialog {

  /**
   * These texts are looked up by key through StartReport.getString. Instance initializers run
   * after super(parent) and before the rest of the constructor, so the constructor body and the
   * register listener can already use them.
   */
  public final String registeredVersionText = StartReport.getString("ZV");
  public final String unregisteredVersionText = StartReport.getString("NZV");
  public final String registrationPrompt = StartReport.getString("RP");
  private final String registerButtonText = StartReport.getString("R");


  public AboutDialog2(final Frame parent) {

    super(parent);
    // This must run first, because every widget field is null until it does and the lines below
    // dereference them.
    initComponents();

    // This runs after initComponents, which ends with pack(), so the dialog already has its packed
    // size at this point.
    SUtil.setCenter(this);

    // Replaces the placeholder text that initComponents gave the button.
    this.registerButton.setText(this.registerButtonText);
    // Each construction asks a new LicenseChecker. A true result shows the network-version label
    // and false hides it.
    if (new LicenseChecker().isLicensed()) {
      this.networkVersionLabel.setVisible(true);
    } else {
      this.networkVersionLabel.setVisible(false);
    }

    // UrlOpenListener later passes the string form of whatever object this label hands its
    // observer to BrowserControl.displayURL.
    this.instructionLink.prepareLabel("https://vendor.example/examination302/instruction.html");
    this.instructionLink.setObserver(new UrlOpenListener());
    // White is applied again after prepareLabel, so any colour prepareLabel sets is replaced.
    this.instructionLink.setForeground(Color.WHITE);

    this.licenseLink.prepareLabel("Сведения о лицензии");
    this.licenseLink.setObserver(new LicenseListener());
  }

  /**
   * If the label passes a null argument, toString() throws a NullPointerException before
   * displayURL is reached.
   */
  final class UrlOpenListener implements InterformListener {
    @Override
    public void action(final Object o) {
      BrowserControl.displayURL(o.toString());
    }
  }

  /**
   * Ignores its argument and passes the enclosing dialog (AboutDialog2.this, not the listener) to
   * StartReport.startDialog.
   */
  final class LicenseListener implements InterformListener {
    @Override
    public void action(final Object o) {
      StartReport.startDialog(AboutDialog2.this);
    }
  }

  private MsfLink logoLink;
  private JHyperlinkLabel instructionLink;
  private JHyperlinkLabel licenseLink;
  private JButton okButton;
  public JButton registerButton;
  public JLabel registeredVersionLabel;
  public JLabel statusLabel;
  private JLabel splashLabel;
  private NJlabel networkVersionLabel;
  private NJlabel titleLabel;

  /**
   * In AbsoluteConstraints(x, y, w, h), a width or height of -1 means the component's preferred
   * size. Add order matters, because Swing paints earlier-added children above later ones. That is
   * why splashLabel, added near the end, lies behind the texts placed over it.
   */
  private void initComponents() {

    this.logoLink = new MsfLink();
    this.instructionLink = new JHyperlinkLabel();
    this.titleLabel = new NJlabel();
    this.networkVersionLabel = new NJlabel();
    this.registerButton = new JButton();
    this.registeredVersionLabel = new JLabel();
    this.okButton = new JButton();
    this.statusLabel = new JLabel();
    this.splashLabel = new JLabel();
    this.licenseLink = new JHyperlinkLabel();

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // Minimum and preferred sizes are equal and resizing is off, so pack() keeps the dialog at 625
    // by 535.
    setMinimumSize(new Dimension(625, 535));
    setPreferredSize(new Dimension(625, 535));
    setResizable(false);
    getContentPane().setLayout(new AbsoluteLayout());

    // Font style 0 is Font.PLAIN and 1 is Font.BOLD, here and below.
    this.logoLink.setFont(new Font("Serif", 0, 58));
    getContentPane().add(this.logoLink, new AbsoluteConstraints(20, 40, 410, -1));

    this.instructionLink.setForeground(new Color(255, 255, 255));
    // 2 is SwingConstants.LEFT.
    this.instructionLink.setHorizontalAlignment(2);
    this.instructionLink.setText("https://vendor.example/examination302/instruction.html");
    this.instructionLink.setFont(new Font("Tahoma", 1, 12));
    getContentPane().add(this.instructionLink, new AbsoluteConstraints(250, 280, 360, -1));

    this.titleLabel.setText("<html>Медосмотры 29н</html>");

    this.titleLabel.setFont(new Font("Tahoma", 0, 22));
    getContentPane().add(this.titleLabel, new AbsoluteConstraints(30, 130, 520, -1));

    this.networkVersionLabel.setForeground(new Color(10, 10, 10));
    this.networkVersionLabel.setText("Сетевая версия");

    this.networkVersionLabel.setFont(new Font("Tahoma", 0, 20));
    getContentPane().add(this.networkVersionLabel, new AbsoluteConstraints(30, 200, 200, -1));

    this.registerButton.setFont(new Font("Tahoma", 0, 12));

    // This is a placeholder; the constructor overwrites it with registerButtonText.
    this.registerButton.setText("Выход");
    this.registerButton.setName("btnR");

    this.registerButton.setPreferredSize(new Dimension(150, 25));
    this.registerButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent evt) {
        // The result is checked as soon as startRegDialog returns. Only when isRightReg() is true
        // are the button disabled and the label switched to registeredVersionText; otherwise both
        // stay as they were.
        StartReport.startRegDialog(AboutDialog2.this);
        if (StartReport.isRightReg()) {
          registerButton.setEnabled(false);
          registeredVersionLabel.setText(registeredVersionText);
        }
      }
    });
    getContentPane().add(this.registerButton, new AbsoluteConstraints(20, 350, 200, -1));

    this.registeredVersionLabel.setFont(new Font("Tahoma", 1, 14));
    this.registeredVersionLabel.setForeground(new Color(0, 102, 102));
    this.registeredVersionLabel.setText("<html>Зарегистрированная версия</html>");

    this.registeredVersionLabel.setName("lblV");
    getContentPane().add(this.registeredVersionLabel, new AbsoluteConstraints(20, 320, 370, -1));

    this.okButton.setFont(new Font("Tahoma", 0, 12));
    this.okButton.setText("OK");
    this.okButton.setPreferredSize(new Dimension(100, 25));
    this.okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent evt) {
        // This has the same effect as closing the window, since the default close operation is
        // DISPOSE_ON_CLOSE.
        AboutDialog2.this.dispose();
      }
    });

    getContentPane().add(this.okButton, new AbsoluteConstraints(320, 470, 290, -1));

    this.statusLabel.setBackground(new Color(255, 255, 255));
    this.statusLabel.setFont(new Font("Tahoma", 0, 12));
    this.statusLabel.setVerticalAlignment(SwingConstants.TOP);
    this.statusLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)), BorderFactory.createEmptyBorder(1, 2, 1, 2)));
    this.statusLabel.setMinimumSize(new Dimension(488, 66));
    // A JLabel is not opaque by default, and without this the white background set above would not
    // be painted.
    this.statusLabel.setOpaque(true);
    this.statusLabel.setPreferredSize(new Dimension(488, 66));
    getContentPane().add(this.statusLabel, new AbsoluteConstraints(10, 390, 599, -1));

    // If the resource is missing, getResource returns null and the ImageIcon constructor throws a
    // NullPointerException, so the dialog cannot be built.
    this.splashLabel.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/splash.jpg"))); // NOI18N
    this.splashLabel.setVerticalAlignment(SwingConstants.TOP);
    getContentPane().add(this.splashLabel, new AbsoluteConstraints(10, 10, 600, 300));

    this.licenseLink.setText("Сведения о лицензии");
    this.licenseLink.setFont(new Font("Tahoma", 0, 14));
    getContentPane().add(this.licenseLink, new AbsoluteConstraints(470, 320, 150, -1));

    pack();
  }
}
