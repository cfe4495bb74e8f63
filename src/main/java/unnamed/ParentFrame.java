/*
 * Builds the undecorated startup window. Generated code places fixed-position labels over a
 * background image. The constructor then centres the window, blanks the version text and shows the
 * network-version caption only when the license check passes. versionLabel is the only public
 * component and is empty after construction.
 */
package unnamed;

import javax.swing.JFrame;

import ru.medsoftpro.util.SUtil;

////////////////////////////////////////////////////////////////////////////////
/**
 * Undecorated splash window
 *
 */////////////////////////////////////////////////////////////////////////////
public final class ParentFrame extends JFrame {
    /**
     * Creates new form ParentFrame
     */
    public ParentFrame() {
        super();
        
        initComponents();
        
        // Centering
        SUtil.setCenter(this);

        // This clears the text initComponents put in versionLabel, so the label stays empty until
        // code holding the public field sets it.
        versionLabel.setText("");
        // Если программа зарегистрирована, то видна надпись "Cетевая версия"
        LicenseChecker lc = new LicenseChecker();
        // Each construction creates a new LicenseChecker, and its answer only toggles this
        // caption's visibility; nothing else in the window depends on it.
        if (lc.isLicensed()) {
            networkVersionLabel.setVisible(true);
        } else {
            networkVersionLabel.setVisible(false);
        }
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel2 = new ru.medsoftpro.util.NJlabel();
        networkVersionLabel = new ru.medsoftpro.util.NJlabel();
        versionLabel = new ru.medsoftpro.util.NJlabel();
        jLabel5 = new ru.medsoftpro.util.NJlabel();
        jLabel6 = new ru.medsoftpro.util.NJlabel();
        jLabel1 = new ru.medsoftpro.util.NJlabel();
        jLabel9 = new javax.swing.JLabel();

        // Closing this window ends the whole application, not only the splash.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setUndecorated(true);
        // AbsoluteLayout places each component at the x, y, width and height given to add; a width
        // or height of -1 means the component's preferred size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jLabel2.setText("<html><p  style=\" text-shadow: 2px 2px;\"><strong><em><span style=\"color: #0000cd;\">v</span><span style=\"color: #000000;\">en</span><span style=\"color: #0000cd;\">d</span><span style=\"color: #000000;\">or.</span><span style=\"color: #ff0000;\">e</span><span style=\"color: #000000;\">xample</span></em></span></strong></span></p><hnml>");
        // Style 2 is Font.ITALIC; the other labels use 0, Font.PLAIN.
        jLabel2.setFont(new java.awt.Font("Serif", 2, 58)); // NOI18N
        getContentPane().add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 35, 410, -1));

        networkVersionLabel.setForeground(new java.awt.Color(10, 10, 10));
        networkVersionLabel.setText("Сетевая версия");
        networkVersionLabel.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
        getContentPane().add(networkVersionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 200, 200, -1));

        versionLabel.setForeground(new java.awt.Color(2, 2, 118));
        versionLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        versionLabel.setText("ver. 1.0.29");
        versionLabel.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        getContentPane().add(versionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(330, 153, 230, 30));

        // Both contact labels are right-aligned, so their text ends at the right edge of their
        // fixed boxes whatever its length.
        jLabel5.setForeground(new java.awt.Color(245, 245, 245));
        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel5.setText("https://vendor.example/");
        jLabel5.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        getContentPane().add(jLabel5, new org.netbeans.lib.awtextra.AbsoluteConstraints(350, 300, 220, -1));

        jLabel6.setForeground(new java.awt.Color(245, 245, 245));
        jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel6.setText("admin@vendor.example");
        jLabel6.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        getContentPane().add(jLabel6, new org.netbeans.lib.awtextra.AbsoluteConstraints(310, 330, 260, -1));

        jLabel1.setText("<html>Списки контингента</html>");
        jLabel1.setFont(new java.awt.Font("Tahoma", 0, 22)); // NOI18N
        getContentPane().add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 130, 300, -1));

        // The image label is added last, and Swing paints later-added children under earlier ones,
        // so every text label shows on top of the picture; the image must exist at that classpath
        // path.
        jLabel9.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/splash.jpg"))); // NOI18N
        getContentPane().add(jLabel9, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, -1, -1));

        // pack sizes the frame to the layout's preferred size, which follows the extent of all
        // placed components, including the image label.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ru.medsoftpro.util.NJlabel jLabel1;
    private ru.medsoftpro.util.NJlabel jLabel2;
    private ru.medsoftpro.util.NJlabel networkVersionLabel;
    private ru.medsoftpro.util.NJlabel jLabel5;
    private ru.medsoftpro.util.NJlabel jLabel6;
    private javax.swing.JLabel jLabel9;
    public ru.medsoftpro.util.NJlabel versionLabel;
    // End of variables declaration//GEN-END:variables
}
