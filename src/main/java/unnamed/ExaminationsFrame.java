/*
 * Builds the application's main window: a toolbar, a title and session row, a large content area
 * and a menu bar. Every button and menu item that has a listener here forwards a fixed integer
 * code to the InterformListener given to the constructor and does no other work. The frame holds
 * no data of its own. Callers fill contentPanel, set titleLabel and call updateAvailability when
 * the selected register or its period changes, so that menu items follow both the client's level
 * and the selection. Closing the window and choosing the exit item both send code 8, so the
 * listener alone decides how the program ends.
 */
package unnamed;

import examinations302.entities.RegisterExaminations;
import examinations302.utilities.CurrentClient;
import examinations302.utilities.HibernateUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

import ru.medsoftpro.updateProgs.FrameVersion;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;

/**
 * Главное окно
 */


public final class ExaminationsFrame extends JFrame implements FrameVersion {

    /**
     * Only ExitWindowListener reads this field. The anonymous handlers in the constructor capture
     * the constructor parameter of the same name, which shadows this field.
     */
    private InterformListener listener;
    /**
     * Package-visible so other classes in the package can add panels to it. clearContent casts
     * every child to JPanel, so only JPanels may be added here.
     */
    JPanel contentPanel = new JPanel();
    private JToolBar toolBar = new JToolBar();
    public JButton backButton = new JButton();
    JButton saveButton = new JButton();

    public JLabel titleLabel = new JLabel();
    private JButton sessionButton = new JButton();
    private JLabel sessionLabel = new JLabel();
    private JMenuBar menuBar = new JMenuBar();
    private JMenu fileMenu = new JMenu();
    private JMenuItem staffListItem = new JMenuItem();
    private JPopupMenu.Separator dataSeparator1 = new JPopupMenu.Separator();
    private JMenuItem exitItem = new JMenuItem();
    private JMenu dataMenu = new JMenu();
    JMenuItem exportExcelItem = new JMenuItem();
    private JMenuItem importExcelItem = new JMenuItem();
    private JPopupMenu.Separator fileSeparator = new JPopupMenu.Separator();
    private JMenuItem importPersonsExcelItem = new JMenuItem();
    private JPopupMenu.Separator dataSeparator2 = new JPopupMenu.Separator();
    private JMenuItem exportXmlItem = new JMenuItem();
    private JMenuItem importXmlItem = new JMenuItem();
    private JPopupMenu.Separator dataSeparator3 = new JPopupMenu.Separator();
    private JMenuItem costCalcItem = new JMenuItem();
    private JMenu printMenu = new JMenu();
    JMenuItem printBlankItem = new JMenuItem();
    JMenuItem printListItem = new JMenuItem();
    private JMenu serviceMenu = new JMenu();
    private JMenuItem settingsItem = new JMenuItem();
    private JMenuItem networkSettingsItem = new JMenuItem();
    private JPopupMenu.Separator serviceSeparator1 = new JPopupMenu.Separator();
    private JMenuItem authItem = new JMenuItem();
    private JPopupMenu.Separator serviceSeparator2 = new JPopupMenu.Separator();
    private JMenuItem calculatorItem = new JMenuItem();
    private JMenu helpMenu = new JMenu();
    private JMenuItem aboutItem = new JMenuItem();
    private JMenu updateMenu = new JMenu();
    private JMenuItem versionItem = new JMenuItem();


    /**
     * Builds the whole component tree, then packs and centres the frame. The listener field is
     * assigned only after the menus are built, but before the window listener that depends on it
     * is registered.
     */
    public ExaminationsFrame(InterformListener listener) {
        // The window does not close by itself. A close request reaches ExitWindowListener, which
        // sends code 8, the same code as the exit menu item.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // pack sizes the frame from contentPanel's preferred 1005x680. The user can then shrink
        // the window down to this 900x550 minimum.
        setMinimumSize(new java.awt.Dimension(900, 550));
        getContentPane().setLayout(new GridBagLayout());

        contentPanel.setBorder(new MatteBorder(null));
        contentPanel.setMinimumSize(new Dimension(1005, 680));
        contentPanel.setPreferredSize(new Dimension(1005, 680));
        contentPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints13;
        gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 2;
        gridBagConstraints13.gridwidth = 6;
        gridBagConstraints13.fill = GridBagConstraints.BOTH;
        gridBagConstraints13.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints13.weightx = 1.0;
        gridBagConstraints13.weighty = 1.0;
        gridBagConstraints13.insets = new Insets(0, 5, 5, 5);
        // The content area spans six columns under the two header rows. With both weights at 1.0
        // and fill BOTH, it takes all extra space when the window is resized.
        getContentPane().add(contentPanel, gridBagConstraints13);

        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        // If the resource is absent, getResource returns null and new ImageIcon(URL) throws, so a
        // missing button image makes the constructor fail. The frame icon loaded at the end of the
        // constructor is handled differently: its failure is caught.
        backButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/btn_back.png")));
        backButton.setFocusable(false);
        backButton.setHorizontalTextPosition(SwingConstants.CENTER);
        backButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Each handler only forwards a code, so the meaning of each number is defined
                // entirely by the listener's implementation.
                listener.action(3);
            }
        });
        toolBar.add(backButton);

        saveButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/save.png")));
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        // Gives the button a component name, readable through getName, besides its package-visible
        // field. Print items below get names the same way.
        saveButton.setName("BTN_SAVE");
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                listener.action(23);
            }
        });
        toolBar.add(saveButton);

        GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridheight = 2;
        // A negative internal padding trims three pixels from the toolbar's height so it fits the
        // header rows.
        gridBagConstraints1.ipady = -3;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        getContentPane().add(toolBar, gridBagConstraints1);

        // Style 1 is Font.BOLD. The other fonts in this class use style 0, Font.PLAIN.
        titleLabel.setFont(new java.awt.Font("Tahoma", 1, 14));
        titleLabel.setForeground(new java.awt.Color(0, 0, 102));
        // The value 4 is SwingConstants.RIGHT, so the title text is right-aligned inside its
        // padded width.
        titleLabel.setHorizontalAlignment(4);
        GridBagConstraints gridBagConstraints12;
        gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 1;
        gridBagConstraints12.gridy = 0;
        gridBagConstraints12.gridwidth = 2;
        gridBagConstraints12.gridheight = 2;
        // The 510-pixel internal padding makes the title label wide. The session button, which
        // shares column 1 and row 0, uses a 536-pixel left inset to sit past this padded area.
        gridBagConstraints12.ipadx = 510;
        gridBagConstraints12.ipady = 30;
        gridBagConstraints12.anchor = GridBagConstraints.NORTHWEST;
        getContentPane().add(titleLabel, gridBagConstraints12);

        sessionButton.setText("Сессия");
        sessionButton.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The status is fetched fresh on every click. Until the first click, the label
                // stays empty.
                sessionLabel.setText(HibernateUtil.getSeesionStatus());
            }
        });
        GridBagConstraints gridBagConstraints31;
        gridBagConstraints31 = new GridBagConstraints();
        gridBagConstraints31.gridx = 1;
        gridBagConstraints31.gridy = 0;
        gridBagConstraints31.ipady = -3;
        gridBagConstraints31.anchor = GridBagConstraints.NORTHWEST;
        // Both the title and this button start in column 1, row 0. Only the large left inset keeps
        // them from drawing over each other.
        gridBagConstraints31.insets = new Insets(0, 536, 0, 0);
        getContentPane().add(sessionButton, gridBagConstraints31);

        GridBagConstraints gridBagConstraints29;
        gridBagConstraints29 = new GridBagConstraints();
        gridBagConstraints29.gridx = 2;
        gridBagConstraints29.gridy = 0;
        gridBagConstraints29.gridwidth = 3;
        gridBagConstraints29.ipadx = 290;
        gridBagConstraints29.ipady = 20;
        gridBagConstraints29.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints29.insets = new Insets(0, 13, 0, 0);
        // The session label sits in column 2, to the right of the session button. It is filled
        // only by the session button's handler.
        getContentPane().add(sessionLabel, gridBagConstraints29);

        fileMenu.setText("Файл");
        fileMenu.setFont(new Font("SansSerif", 0, 12));

        staffListItem.setFont(new Font("SansSerif", 0, 12));
        staffListItem.setText("Списки работников");
        staffListItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                listener.action(41);
            }
        });
        fileMenu.add(staffListItem);

        fileMenu.add(dataSeparator1);

        exitItem.setFont(new Font("SansSerif", 0, 12));
        exitItem.setText("Выход");
        exitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                listener.action(8);
            }
        });
        fileMenu.add(exitItem);

        menuBar.add(fileMenu);

        dataMenu.setText("Данные");
        dataMenu.setFont(new Font("SansSerif", 0, 12));

        exportExcelItem.setFont(new Font("SansSerif", 0, 12));
        exportExcelItem.setText("Экспорт списка в Excel файл");
        exportExcelItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	listener.action(51);
            }
        });
        dataMenu.add(exportExcelItem);

        importExcelItem.setFont(new Font("SansSerif", 0, 12));
        importExcelItem.setText("Импорт списка из Excel файла...");
        importExcelItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	listener.action(65);
            }
        });
        dataMenu.add(importExcelItem);

        dataMenu.add(fileSeparator);

        importPersonsExcelItem.setFont(new Font("SansSerif", 0, 12));
        importPersonsExcelItem.setText("Импорт лиц из Excel файла...");
        importPersonsExcelItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	listener.action(63);
            }
        });
        dataMenu.add(importPersonsExcelItem);

        dataMenu.add(dataSeparator2);

        exportXmlItem.setFont(new Font("SansSerif", 0, 12));
        exportXmlItem.setText("Экспорт списка в xml");
        exportXmlItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	listener.action(75);
            }
        });
        dataMenu.add(exportXmlItem);

        importXmlItem.setFont(new Font("SansSerif", 0, 12));
        importXmlItem.setText("Импорт списка из xml");
        importXmlItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	listener.action(77);
            }
        });
        dataMenu.add(importXmlItem);

        dataMenu.add(dataSeparator3);
        costCalcItem.setFont(new Font("SansSerif", 0, 12));
        costCalcItem.setText("Расчет стоимости по списку");
        costCalcItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	listener.action(61);
            }
        });
        dataMenu.add(costCalcItem);


        menuBar.add(dataMenu);

        printMenu.setText("Печать");
        printMenu.setFont(new Font("SansSerif", 0, 12));

        printBlankItem.setFont(new Font("SansSerif", 0, 12));
        printBlankItem.setIcon(new ImageIcon(
        		getClass().getResource("/examinations302/res/images/printBlank_16.png")));
        printBlankItem.setText("Направление");
        printBlankItem.setName("PRINT_BLANK"); //печать направления
        // No action listener is attached to either print item in this class. The items are
        // reachable through their package-visible fields and their component names.
        printMenu.add(printBlankItem);

        printListItem.setFont(new Font("SansSerif", 0, 12));
        printListItem.setIcon(new ImageIcon(
        		getClass().getResource("/examinations302/res/images/printList_16.png")));
        printListItem.setText("Список");
        printListItem.setName("PRINT_LIST"); //печать списка
        printMenu.add(printListItem);

        menuBar.add(printMenu);

        serviceMenu.setText("Сервис");
        serviceMenu.setFont(new Font("SansSerif", 0, 12));

        settingsItem.setFont(new Font("SansSerif", 0, 12));
        settingsItem.setText("Настройки");
        settingsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	listener.action(7);
            }
        });
        serviceMenu.add(settingsItem);

        networkSettingsItem.setFont(new Font("SansSerif", 0, 12));
        networkSettingsItem.setText("Сетевые настройки...");
        networkSettingsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	listener.action(19);
            }
        });
        serviceMenu.add(networkSettingsItem);

        serviceMenu.add(serviceSeparator1);

        authItem.setFont(new Font("SansSerif", 0, 12));
        authItem.setText("Авторизация...");
        authItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	listener.action(21);
            }
        });
        serviceMenu.add(authItem);

        serviceMenu.add(serviceSeparator2);

        calculatorItem.setFont(new Font("SansSerif", 0, 12));
        calculatorItem.setText("Калькулятор медосмотра...");
        calculatorItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	listener.action(45);
            }
        });
        serviceMenu.add(calculatorItem);

        menuBar.add(serviceMenu);

        helpMenu.setText("Справка");
        helpMenu.setFont(new Font("SansSerif", 0, 12));

        aboutItem.setFont(new Font("SansSerif", 0, 12));
        aboutItem.setText("О программе...");
        aboutItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	listener.action(9);
            }
        });
        helpMenu.add(aboutItem);

        menuBar.add(helpMenu);

        updateMenu.setText("Обновление!");
        updateMenu.setFont(new java.awt.Font("SansSerif", 0, 12));

        versionItem.setFont(new java.awt.Font("SansSerif", 0, 12));
        // This label is a starting text. setVisibleVersion replaces it and also controls whether
        // the update menu is shown.
        versionItem.setText("Версия 1.4.41");
        versionItem.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	listener.action(17);
            }
        });
        updateMenu.add(versionItem);

        menuBar.add(updateMenu);

        setJMenuBar(menuBar);

        // pack must run before centring, because the frame has no final size until the layout is
        // computed.
        pack();
        SUtil.setCenter(this);

        // This assignment must come before addWindowListener, because ExitWindowListener reads the
        // field when the window is closed.
        this.listener = listener;
        
        Image im = null;
		try {
			// ImageIO.read throws IllegalArgumentException for a null URL and IOException for
			// unreadable data. Both are caught, and im stays null.
			im = ImageIO.read(ExaminationsFrame.this.getClass().getResource("/examinations302/res/images/listExam.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A null image leaves the frame with the default icon instead of failing.
		setIconImage(im);
		addWindowListener(new ExitWindowListener());

        // The session button and its handler are fully built but hidden. Only setVisible(true)
        // from a caller can expose the status check.
        sessionButton.setVisible(false);
    }

	/**
	 * Enables every managed item first, so restrictions from an earlier call never linger. Two
	 * blocks then only ever disable items, so an item stays enabled only if both the client level
	 * and the selection allow it. calculatorItem is never disabled here.
	 */
	public void updateAvailability(int period, RegisterExaminations regPeriodic) {
        costCalcItem.setEnabled(true);//Расчет стоимости
        calculatorItem.setEnabled(true);// Медосмотр калькулятор
        exportExcelItem.setEnabled(true);//Экспорт в Excel
        importExcelItem.setEnabled(true);//Импорт из Excel
        importPersonsExcelItem.setEnabled(true);//Импорт созданных лиц
        networkSettingsItem.setEnabled(true);//Сетевые настройки
        settingsItem.setEnabled(true);//Настройки

        exportXmlItem.setEnabled(true);
        importXmlItem.setEnabled(true);

        CurrentClient instance = CurrentClient.getInstance();
        // getClient() and getLevel() must not return null here, since the level is unboxed into
        // equals calls.
        Integer levelUser = instance.getClient().getLevel();
        // A chairman loses only the network settings item and keeps every other item.
        if(levelUser.equals(UserRole.CHAIRMAN)) networkSettingsItem.setEnabled(false);
        // Specialists and operators also lose settings and every Excel and XML import or export.
        // They keep cost calculation and the calculator, subject to the period check below.
        if(levelUser.equals(UserRole.SPECIALIST) || levelUser.equals(UserRole.OPERATOR)){
            networkSettingsItem.setEnabled(false);
            settingsItem.setEnabled(false);
            importExcelItem.setEnabled(false);
            exportExcelItem.setEnabled(false);
            importPersonsExcelItem.setEnabled(false);
            exportXmlItem.setEnabled(false);
            importXmlItem.setEnabled(false);

        }

        // Операции со списком доступны только для статуса 20 и выбранного списка
        if(period!=CompanyRegistersPanel.NEW_PERIODIC || regPeriodic==null){
            // Example: an operator with period equal to NEW_PERIODIC and a selected register keeps
            // only costCalcItem and calculatorItem from this set. The same operator with any other
            // period, or no register selected, also loses costCalcItem.
            exportExcelItem.setEnabled(false);
            importExcelItem.setEnabled(false);
            importPersonsExcelItem.setEnabled(false);
            exportXmlItem.setEnabled(false);
            importXmlItem.setEnabled(false);
            costCalcItem.setEnabled(false);
        }

    }

    /**
     * Shows or hides the whole update menu and sets the text of its single item. A null flag fails
     * when unboxed.
     */
    public void setVisibleVersion(Boolean visibleFlag, String msg){
        updateMenu.setVisible(visibleFlag);
        versionItem.setText(msg);
    }

    /**
     * Returns this frame itself, typed as JFrame.
     */
    public JFrame getJFrame() {
        return this;
    }

    /**
     * Shows or hides the network settings item together with the separator that follows it.
     * Visibility is independent of the enabled state set by updateAvailability.
     */
    public void setExtraMenusVisible(Boolean visibleFlag) {
        networkSettingsItem.setVisible(visibleFlag);
        serviceSeparator1.setVisible(visibleFlag);
    }

    /**
     * Hides every panel in the content area but removes none, so callers can later show one again.
     * A child that is not a JPanel makes the cast throw ClassCastException.
     */
    public void clearContent(){
        for(Component panel : contentPanel.getComponents()){
            ((JPanel)panel).setVisible(false);
        }
    }


    /**
     * Inner class so it can read the outer listener field. Every close request from the window
     * title bar becomes code 8.
     */
    final class ExitWindowListener extends WindowAdapter {
	    public void windowClosing(WindowEvent e) {
	    	listener.action(8);
	    }
	  }
	

}
