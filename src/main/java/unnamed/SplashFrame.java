/*
 * Builds an undecorated splash window: a background image with text labels laid over it at fixed
 * coordinates. The constructor builds and packs the components, passes the frame to
 * SUtil.setCenter, clears the version label, and shows the network-version label only when
 * LicenseChecker reports a license. Any version text shown afterwards must be set on the public
 * versionLabel by other code.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.NJlabel;
import ru.medsoftpro.util.SUtil;

@SuppressWarnings("serial")
public final class SplashFrame extends JFrame {

  public SplashFrame() {
    initComponents();
    SUtil.setCenter(this);
    // Clears the text that initComponents set. The label keeps its position, font and colour, so
    // text set later on the public field is drawn in that style.
    this.versionLabel.setText("");
    // A new LicenseChecker is asked on each construction. A true result shows the label and false
    // hides it.
    if (new LicenseChecker().isLicensed()) {
      this.networkVersionLabel.setVisible(true);
    } else {
      this.networkVersionLabel.setVisible(false);
    }
  }

  private NJlabel logoLabel;
  private NJlabel networkVersionLabel;
  public NJlabel versionLabel;
  private NJlabel websiteLabel;
  private NJlabel emailLabel;
  private NJlabel titleLabel;
  private JLabel splashImageLabel;

  private void initComponents() {

    this.logoLabel = new NJlabel();
    this.networkVersionLabel = new NJlabel();
    this.versionLabel = new NJlabel();
    this.websiteLabel = new NJlabel();
    this.emailLabel = new NJlabel();
    this.titleLabel = new NJlabel();
    this.splashImageLabel = new JLabel();

    // With EXIT_ON_CLOSE, closing this frame ends the whole application through System.exit.
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    // This must be called while the frame is not yet displayable. It runs before pack(), which is
    // the call that makes the frame displayable.
    setUndecorated(true);
    getContentPane().setLayout(new AbsoluteLayout());

    this.logoLabel.setText("<html><p  style=\" text-shadow: 2px 2px;\"><strong><em><span style=\"color: #0000cd;\">v</span><span style=\"color: #000000;\">en</span><span style=\"color: #0000cd;\">d</span><span style=\"color: #000000;\">or</span><span style=\"color: #ff0000;\">.</span><span style=\"color: #000000;\">example</span></em></span></strong></span></p><hnml>");
    // The style comes from the Font constant here, while the labels below use 0, which is
    // Font.PLAIN.
    this.logoLabel.setFont(new Font("Serif", Font.ITALIC, 58));
    getContentPane().add(this.logoLabel, new AbsoluteConstraints(20, 35, 410, -1));

    this.networkVersionLabel.setForeground(new Color(10, 10, 10));
    this.networkVersionLabel.setText("Сетевая версия");

    this.networkVersionLabel.setFont(new Font("Tahoma", 0, 20));
    getContentPane().add(this.networkVersionLabel, new AbsoluteConstraints(30, 200, 200, -1));

    this.versionLabel.setForeground(new Color(2, 2, 118));
    this.versionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    this.versionLabel.setText("ver. 1.0.29");
    this.versionLabel.setFont(new Font("Tahoma", 0, 24));
    getContentPane().add(this.versionLabel, new AbsoluteConstraints(330, 153, 230, 30));

    this.websiteLabel.setForeground(new Color(245, 245, 245));
    this.websiteLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    this.websiteLabel.setText("https://vendor.example/");
    this.websiteLabel.setFont(new Font("Tahoma", 0, 18));
    getContentPane().add(this.websiteLabel, new AbsoluteConstraints(350, 300, 220, -1));

    this.emailLabel.setForeground(new Color(245, 245, 245));
    this.emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    this.emailLabel.setText("admin@vendor.example");
    this.emailLabel.setFont(new Font("Tahoma", 0, 18));
    getContentPane().add(this.emailLabel, new AbsoluteConstraints(310, 330, 260, -1));

    this.titleLabel.setText("<html>Профосмотры 29н</html>");

    this.titleLabel.setFont(new Font("Tahoma", 0, 22));
    getContentPane().add(this.titleLabel, new AbsoluteConstraints(30, 130, 300, -1));

    // Added last, so it is painted beneath every label. At (0, 0) with -1 sizes it takes the
    // image's own size, which feeds into the size pack() gives the frame. A missing resource makes
    // getResource return null and the ImageIcon constructor throw.
    this.splashImageLabel.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/splash.jpg"))); // NOI18N
    getContentPane().add(this.splashImageLabel, new AbsoluteConstraints(0, 0, -1, -1));

    pack();
  }
}
