/*
 * Builds the program's main window: a toolbar of print buttons, a session status row, a content
 * area that stacks panels, and a menu bar whose items forward fixed integer codes to one
 * InterformListener. Clicks, menu selections and the window's close button almost all become
 * listener.action(code) calls, and the listener does the real work. Callers shape the window
 * through the public methods. addContentPanel and hideAllPanels swap the panels that share one
 * grid cell. setToolbarButtonsVisible and updateMenuState show or enable the print controls from a
 * flag or state code plus a stored setting, and setVisibleVersion toggles the update menu.
 * Settings come from the OptionsManager property maps and from ExaminationDao.
 */
package unnamed;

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
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.MatteBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import ru.medsoftpro.updateProgs.FrameVersion;
import ru.medsoftpro.updateProgs.ServerManager;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;

public final class ExamMainFrame extends JFrame implements FrameVersion
{
	/**
	 * Receives every action code this frame emits. It is set in the constructor and read by the
	 * handlers only at the moment they fire.
	 */
	private InterformListener	listener;

	private JPanel				contentPanel;
	/**
	 * Package-private, like saveButton, backButton, menuBar and several menu items, so other
	 * classes in this package can reach these controls directly.
	 */
	JButton						accountButton;
	JButton						backButton;
	private JButton				analysisPrintButton;
	private JButton				printPassportButton;
	private JButton				printPassportPage1Button;
	private JButton				printPassportPage2Button;
	private JButton				runnerPrintButton;
	JButton						saveButton;
	private JButton				sessionButton;
	private JButton				verdictPrintButton;
	/**
	 * Groups the four File-menu radio items so that selecting one deselects the others. The items
	 * join it in the constructor, not in initComponents.
	 */
	private ButtonGroup			buttonGroup;
	private JMenuItem			aboutItem;
	/**
	 * Package-private items reachable from this package; accountItem is also switched on or off by
	 * updateMenuState.
	 */
	JMenuItem					accountPaymentItem, conclusionActItem, costCalcItem, exportExcelItem, exportCostExcelItem, configItem,
			accountItem, exportXmlItem, importExcelItem, importOldDbItem, importPatientsItem, importXmlItem, authorizationItem,
			exportPricesResearchItem, settingsItem, templatesItem;
	/**
	 * The print entries here are made visible or enabled by updateMenuState.
	 */
	private JMenuItem			routeSheetItem, passportPrintItem, passportPart1Item, passportPart2Item, exitItem, journalKekItem,
			directionBlanksItem, medicalCardFormItem, directionForm057Item, routeListItem, conclusionItem;
	private JMenuItem			exportPriceItemsItem;
	private JMenuItem			updateProgramItem;
	private JMenuItem			versionItem;

	private JMenu				fileMenu, serviceMenu, helpMenu, dataMenu;

	private JPopupMenu.Separator	dataSeparator1, dataSeparator0, fileSeparator, serviceSeparator0, helpSeparator, printSeparator;
	private JToolBar			toolBar;
	/**
	 * Stays empty until sessionButton is clicked, which fills it with the status string from
	 * HibernateUtil.
	 */
	private JLabel				sessionStatusLabel;
	JMenuBar					menuBar;
	/**
	 * updateMenu is placed in the menu bar by initComponents and starts visible; setVisibleVersion
	 * shows or hides it later.
	 */
	private JMenu				printMenu, updateMenu;
	private JRadioButtonMenuItem	editOrgRadio;
	JRadioButtonMenuItem		journalRadio;

	private JRadioButtonMenuItem	contingentRadio;
	JRadioButtonMenuItem		reportsRadio;

	/**
	 * Separator after the save button; setToolbarButtonsVisible hides and shows it together with
	 * the print buttons.
	 */
	private JToolBar.Separator	toolBarSeparator;

	/**
	 * dataSeparator2 is hidden in the constructor together with importOldDbItem, which follows it
	 * in the Data menu.
	 */
	private JPopupMenu.Separator	dataSeparator2, dataSeparator3, serviceSeparator1;

	/**
	 * Builds every control first, because all later steps touch fields that initComponents
	 * creates. Centering runs after initComponents has called pack, so the frame already has its
	 * packed size when it is centered.
	 */
	public ExamMainFrame(InterformListener observer)
	{

		this.initComponents();
		SUtil.setCenter(this);
		// The handlers wired in initComponents read listener only when they fire, so assigning it
		// after they are attached is enough.
		listener = observer;

		Image im = null;
		// A failed read is printed and construction continues with im still null. This includes a
		// missing resource, where getResource yields null and ImageIO.read throws
		// IllegalArgumentException.
		try
		{
			im = ImageIO.read(getClass().getResource("/examinations302/res/images/exam_302.png"));

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		this.setIconImage(im);

		// Closing goes through WindowCloseListener because initComponents sets
		// DO_NOTHING_ON_CLOSE, so the frame never disposes itself on the close button.
		this.addWindowListener(new WindowCloseListener());
		// The session button and its status action are built but start hidden.
		this.sessionButton.setVisible(false);

		// The order matters. initComponents marked all four radios selected, and ButtonGroup.add
		// deselects any selected button added after the group already has a selection.
		// journalRadio is added first, so it ends up as the only selected radio.
		buttonGroup.add(journalRadio);
		buttonGroup.add(contingentRadio);
		buttonGroup.add(editOrgRadio);
		buttonGroup.add(reportsRadio);
		// The old-database import item and the separator above it are hidden together, so the Data
		// menu does not show an extra separator where the item would be.
		dataSeparator2.setVisible(false);
		importOldDbItem.setVisible(false);
		// The tomsk program property controls the price-items export: the value "1" shows it, and
		// no property at all hides it.
		if (getProgrammProperty("tomsk") != null)
		{
			if (getProgrammProperty("tomsk").equals("1"))
				exportPriceItemsItem.setVisible(true);
		}
		else
		{
			exportPriceItemsItem.setVisible(false);
		}
	}

	/**
	 * Shows or hides the toolbar's print and account buttons; the back and save buttons are never
	 * touched. val false hides every passport variant along with the rest. With val true, the
	 * PRINT_PASSPORT_PART setting picks the variant. A value that Boolean.parseBoolean reads as
	 * true, such as "TRUE" or "true", shows the two part buttons and hides the single one.
	 * Anything else, including the default "FALSE", shows only the single button.
	 */
	public final void setToolbarButtonsVisible(boolean val)
	{

		// The && short-circuits, so with val false the setting is not read at all and the else
		// branch runs. With val true the setting is read afresh on each call.
		if (val && Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_PASSPORT_PART", "FALSE")))
		{
			printPassportPage2Button.setVisible(true);
			printPassportPage1Button.setVisible(true);
			printPassportButton.setVisible(false);
		}
		else
		{
			printPassportPage2Button.setVisible(false);
			printPassportPage1Button.setVisible(false);
			printPassportButton.setVisible(true);
		}

		// With val false the else branch has just shown printPassportButton. This block hides it
		// again, so all three passport buttons end up hidden.
		if (val == false)
		{
			printPassportButton.setVisible(val);
			printPassportPage1Button.setVisible(val);
			printPassportPage2Button.setVisible(val);
		}
		accountButton.setVisible(val);
		analysisPrintButton.setVisible(val);
		runnerPrintButton.setVisible(val);
		verdictPrintButton.setVisible(val);
		toolBarSeparator.setVisible(val);
	}

	/**
	 * Sets which Print menu entries are visible and enabled. Visibility follows
	 * PRINT_PASSPORT_PART exactly as in setToolbarButtonsVisible. Enabling follows value: 1001
	 * enables every listed item, 1003 enables all but accountItem and directionForm057Item, and
	 * any other value disables them all. For example, updateMenuState(1003) leaves routeSheetItem
	 * enabled and greys out accountItem.
	 */
	public final void updateMenuState(int value)
	{

		// Read again on every call, so a change to the stored setting shows up the next time this
		// method runs.
		if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_PASSPORT_PART", "FALSE")))
		{
			passportPart2Item.setVisible(true);
			passportPart1Item.setVisible(true);
			passportPrintItem.setVisible(false);

		}
		else
		{
			passportPart2Item.setVisible(false);
			passportPart1Item.setVisible(false);
			passportPrintItem.setVisible(true);
		}

		// Both flags start false, so a code that matches neither branch disables every item below.
		boolean val1 = false, val2 = false;
		if (value == 1001)
		{
			val1 = true;
			val2 = true;
		}
		else if (value == 1003)
		{
			val1 = false;
			val2 = true;
		}
		// accountItem and directionForm057Item follow val1; every other print item here follows
		// val2.
		accountItem.setEnabled(val1);
		passportPrintItem.setEnabled(val2);
		passportPart1Item.setEnabled(val2);
		passportPart2Item.setEnabled(val2);
		conclusionItem.setEnabled(val2);
		medicalCardFormItem.setEnabled(val2);
		directionBlanksItem.setEnabled(val2);
		routeListItem.setEnabled(val2);
		routeSheetItem.setEnabled(val2);
		directionForm057Item.setEnabled(val1);
	}

	/**
	 * Selecting a radio in the group deselects the others. setSelected fires no ActionEvent, so
	 * the listener does not receive code 41 from this call.
	 */
	public final void selectContingentRadio(boolean val)
	{
		contingentRadio.setSelected(true);
	}

	/**
	 * Same pattern as selectContingentRadio: editOrgRadio becomes the group's selection, and code
	 * 55 is not sent.
	 */
	public final void selectEditOrgRadio(boolean val)
	{
		editOrgRadio.setSelected(true);
	}

	/**
	 * Creates every control, lays out the content pane and builds the menu bar, ending with pack.
	 * Most controls get an anonymous handler that forwards one fixed code to listener. The toolbar
	 * buttons reuse the codes of their Print menu counterparts (181, 183, 185, 191, 193, 189,
	 * 187), so the listener cannot tell which of the pair was used.
	 */
	private void initComponents()
	{
		this.buttonGroup = new ButtonGroup();
		this.contentPanel = new JPanel();
		this.toolBar = new JToolBar();
		this.backButton = new JButton();
		this.saveButton = new JButton();
		this.toolBarSeparator = new JToolBar.Separator();
		this.printPassportButton = new JButton();
		this.printPassportPage1Button = new JButton();
		this.printPassportPage2Button = new JButton();
		this.runnerPrintButton = new JButton();
		this.analysisPrintButton = new JButton();
		this.verdictPrintButton = new JButton();
		this.accountButton = new JButton();
		this.sessionButton = new JButton();
		this.sessionStatusLabel = new JLabel();
		this.menuBar = new JMenuBar();
		this.fileMenu = new JMenu();
		this.journalRadio = new JRadioButtonMenuItem();
		this.contingentRadio = new JRadioButtonMenuItem();
		this.editOrgRadio = new JRadioButtonMenuItem();
		this.reportsRadio = new JRadioButtonMenuItem();
		this.fileSeparator = new JPopupMenu.Separator();
		this.exitItem = new JMenuItem();
		this.dataMenu = new JMenu();
		this.conclusionActItem = new JMenuItem();
		this.accountPaymentItem = new JMenuItem();
		this.dataSeparator0 = new JPopupMenu.Separator();
		this.exportExcelItem = new JMenuItem();
		this.exportCostExcelItem = new JMenuItem();
		this.importExcelItem = new JMenuItem();
		this.importPatientsItem = new JMenuItem();
		this.dataSeparator1 = new JPopupMenu.Separator();
		this.exportXmlItem = new JMenuItem();
		this.importXmlItem = new JMenuItem();
		this.dataSeparator2 = new JPopupMenu.Separator();
		this.importOldDbItem = new JMenuItem();
		this.dataSeparator3 = new JPopupMenu.Separator();
		this.exportPriceItemsItem = new JMenuItem();
		this.exportPricesResearchItem = new JMenuItem();
		this.journalKekItem = new JMenuItem();
		this.printMenu = new JMenu();
		this.passportPrintItem = new JMenuItem();
		this.passportPart1Item = new JMenuItem();
		this.passportPart2Item = new JMenuItem();
		this.routeListItem = new JMenuItem();
		this.directionBlanksItem = new JMenuItem();
		this.conclusionItem = new JMenuItem();
		this.medicalCardFormItem = new JMenuItem();
		this.routeSheetItem = new JMenuItem();
		this.directionForm057Item = new JMenuItem();
		this.printSeparator = new JPopupMenu.Separator();
		this.accountItem = new JMenuItem();
		this.serviceMenu = new JMenu();
		this.configItem = new JMenuItem();
		this.settingsItem = new JMenuItem();
		this.templatesItem = new JMenuItem();
		this.serviceSeparator1 = new JPopupMenu.Separator();
		this.authorizationItem = new JMenuItem();
		this.serviceSeparator0 = new JPopupMenu.Separator();
		this.costCalcItem = new JMenuItem();
		this.helpMenu = new JMenu();
		this.aboutItem = new JMenuItem();
		this.helpSeparator = new JPopupMenu.Separator();
		this.updateProgramItem = new JMenuItem();
		this.updateMenu = new JMenu();
		this.versionItem = new JMenuItem();

		// ======== this ========
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// The frame may be shrunk to 800 by 550, smaller than the content panel's preferred size.
		// pack at the end still opens the frame at its preferred size.
		this.setMinimumSize(new Dimension(800, 550));
		// Content pane grid: the toolbar sits at column 0 spanning rows 0 and 1, the session
		// button and status label sit in columns 1 and 2 of row 0, and the content panel fills row
		// 2 across all three columns.
		this.getContentPane().setLayout(new GridBagLayout());

		// ======== this.contentPanel ========
		{
			this.contentPanel.setBorder(new MatteBorder(null));
			// Minimum and preferred size are both 1005 by 680. The packed frame is therefore at
			// least that size plus the 5-pixel side and bottom insets, e.g. 1015 pixels of content
			// width.
			this.contentPanel.setMinimumSize(new Dimension(1005, 680));
			this.contentPanel.setPreferredSize(new Dimension(1005, 680));
			this.contentPanel.setLayout(new GridBagLayout());
		}
		// Only this cell has weight 1.0 in both directions, so it takes all the extra space when
		// the frame grows. The insets leave 5 pixels left, right and bottom.
		this.getContentPane().add(this.contentPanel,
				new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5),
						0, 0));

		// ======== this.toolBar ========
		{
			// With rollover on, toolbar buttons draw their borders only while the mouse is over
			// them.
			this.toolBar.setRollover(true);

			// ---- this.backButton ----
			this.backButton
					.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/btn_back.png")));
			this.backButton.setFocusable(false);
			this.backButton.setHorizontalTextPosition(SwingConstants.CENTER);
			this.backButton.setMinimumSize(new Dimension(40, 35));
			this.backButton.setName("[40, 35]");
			this.backButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			// The back button forwards code 3. Like most handlers here, it only passes its code on
			// and ignores the event.
			this.backButton.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(3);
				}
			});
			this.toolBar.add(this.backButton);

			// ---- this.saveButton ----
			this.saveButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/save.png")));
			this.saveButton.setFocusable(false);
			this.saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
			this.saveButton.setMinimumSize(new Dimension(40, 35));
			this.saveButton.setName("[40, 35]");
			this.saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			// The save button forwards code 23 and stays visible whatever setToolbarButtonsVisible
			// is given.
			this.saveButton.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(23);
				}
			});
			this.toolBar.add(this.saveButton);
			// Every button added after this separator is hidden with it when
			// setToolbarButtonsVisible(false) runs.
			this.toolBar.add(this.toolBarSeparator);

			// ---- this.printPassportButton ----
			this.printPassportButton.setIcon(new ImageIcon(
					getClass().getResource("/examinations302/res/images/Passport_print.png")));
			this.printPassportButton.setToolTipText(
					"\u041f\u0435\u0447\u0430\u0442\u044c \u0432\u044b\u043f\u0438\u0441\u043a\u0438 \u0434\u043b\u044f \u043c\u0435\u0434\u0438\u0446\u0438\u043d\u0441\u043a\u043e\u0439 \u043a\u0430\u0440\u0442\u044b");
			this.printPassportButton.setFocusable(false);
			this.printPassportButton.setHorizontalTextPosition(SwingConstants.CENTER);
			this.printPassportButton.setMaximumSize(new Dimension(40, 35));
			this.printPassportButton.setMinimumSize(new Dimension(40, 35));
			this.printPassportButton.setName("BTN_SAVE");
			this.printPassportButton.setPreferredSize(new Dimension(40, 35));
			this.printPassportButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			this.printPassportButton.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					// Code 181, also sent by passportPrintItem. After
					// setToolbarButtonsVisible(true), either this button or the two part buttons
					// are shown, never both.
					listener.action(181);
				}
			});
			this.toolBar.add(this.printPassportButton);

			// ---- this.printPassportPage1Button ----
			this.printPassportPage1Button.setIcon(new ImageIcon(
					getClass().getResource("/examinations302/res/images/passport_print_page_1.png")));
			this.printPassportPage1Button.setToolTipText(
					"\u041f\u0435\u0447\u0430\u0442\u044c 1 \u0447\u0430\u0441\u0442\u0438 \u0432\u044b\u043f\u0438\u0441\u043a\u0438 \u0434\u043b\u044f \u043c\u0435\u0434. \u043a\u0430\u0440\u0442\u044b");
			this.printPassportPage1Button.setFocusable(false);
			this.printPassportPage1Button.setHorizontalTextPosition(SwingConstants.CENTER);
			this.printPassportPage1Button.setMaximumSize(new Dimension(40, 35));
			this.printPassportPage1Button.setMinimumSize(new Dimension(40, 35));
			this.printPassportPage1Button.setName("BTN_SAVE");
			this.printPassportPage1Button.setPreferredSize(new Dimension(40, 35));
			this.printPassportPage1Button.setVerticalTextPosition(SwingConstants.BOTTOM);
			this.printPassportPage1Button.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(183);
				}
			});
			this.toolBar.add(this.printPassportPage1Button);

			// ---- this.printPassportPage2Button ----
			this.printPassportPage2Button.setIcon(new ImageIcon(
					getClass().getResource("/examinations302/res/images/passport_print_page_2.png")));
			this.printPassportPage2Button.setToolTipText(
					"\u041f\u0435\u0447\u0430\u0442\u044c 2 \u0447\u0430\u0441\u0442\u0438 \u0432\u044b\u043f\u0438\u0441\u043a\u0438 \u0434\u043b\u044f \u043c\u0435\u0434. \u043a\u0430\u0440\u0442\u044b");
			this.printPassportPage2Button.setFocusable(false);
			this.printPassportPage2Button.setHorizontalTextPosition(SwingConstants.CENTER);
			this.printPassportPage2Button.setMaximumSize(new Dimension(40, 35));
			this.printPassportPage2Button.setMinimumSize(new Dimension(40, 35));
			this.printPassportPage2Button.setName("BTN_SAVE");
			this.printPassportPage2Button.setPreferredSize(new Dimension(40, 35));
			this.printPassportPage2Button.setVerticalTextPosition(SwingConstants.BOTTOM);
			this.printPassportPage2Button.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(185);
				}
			});
			this.toolBar.add(this.printPassportPage2Button);

			// ---- this.runnerPrintButton ----
			this.runnerPrintButton.setIcon(
					new ImageIcon(getClass().getResource("/examinations302/res/images/runner_print.png")));
			this.runnerPrintButton
					.setToolTipText("\u041f\u0435\u0447\u0430\u0442\u044c \u043c\u0430\u0440\u0448\u0440\u0443\u0442\u043d\u043e\u0433\u043e \u043b\u0438\u0441\u0442\u0430");
			this.runnerPrintButton.setFocusable(false);
			this.runnerPrintButton.setHorizontalTextPosition(SwingConstants.CENTER);
			this.runnerPrintButton.setMaximumSize(new Dimension(40, 35));
			this.runnerPrintButton.setMinimumSize(new Dimension(40, 35));
			this.runnerPrintButton.setName("[40, 35]");
			this.runnerPrintButton.setPreferredSize(new Dimension(40, 35));
			this.runnerPrintButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			this.runnerPrintButton.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					// Code 191 is shared with routeListItem, and analysisPrintButton's 193 with
					// directionBlanksItem.
					listener.action(191);
				}
			});
			this.toolBar.add(this.runnerPrintButton);

			// ---- this.analysisPrintButton ----
			this.analysisPrintButton
					.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/analisis_print.png")));
			this.analysisPrintButton.setToolTipText(
					"\u041f\u0435\u0447\u0430\u0442\u044c \u043d\u0430\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0439 \u043d\u0430 \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u044f");
			this.analysisPrintButton.setFocusable(false);
			this.analysisPrintButton.setHorizontalTextPosition(SwingConstants.CENTER);
			this.analysisPrintButton.setMaximumSize(new Dimension(40, 35));
			this.analysisPrintButton.setMinimumSize(new Dimension(40, 35));
			this.analysisPrintButton.setName("[40, 35]");
			this.analysisPrintButton.setPreferredSize(new Dimension(40, 35));
			this.analysisPrintButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			this.analysisPrintButton.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(193);
				}
			});
			this.toolBar.add(this.analysisPrintButton);

			// ---- this.verdictPrintButton ----
			this.verdictPrintButton
					.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/verdic_print.png")));
			this.verdictPrintButton
					.setToolTipText("\u041f\u0435\u0447\u0430\u0442\u044c \u0437\u0430\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f");
			this.verdictPrintButton.setFocusable(false);
			this.verdictPrintButton.setHorizontalTextPosition(SwingConstants.CENTER);
			this.verdictPrintButton.setMaximumSize(new Dimension(40, 35));
			this.verdictPrintButton.setMinimumSize(new Dimension(40, 35));
			this.verdictPrintButton.setName("[40, 35]");
			this.verdictPrintButton.setPreferredSize(new Dimension(40, 35));
			this.verdictPrintButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			this.verdictPrintButton.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(189);
				}
			});
			this.toolBar.add(this.verdictPrintButton);

			// ---- this.accountButton ----
			this.accountButton
					.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/account_24.png")));
			this.accountButton.setToolTipText(
					"\u0421\u0447\u0435\u0442 \u043d\u0430 \u043e\u043f\u043b\u0430\u0442\u0443");
			this.accountButton.setFocusable(false);
			this.accountButton.setHorizontalTextPosition(SwingConstants.CENTER);
			this.accountButton.setMaximumSize(new Dimension(40, 35));
			this.accountButton.setMinimumSize(new Dimension(40, 35));
			this.accountButton.setName("[40, 35]");
			this.accountButton.setPreferredSize(new Dimension(40, 35));
			this.accountButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			this.accountButton.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					// Code 187 is also sent by accountItem in the Print menu.
					listener.action(187);
				}
			});
			this.toolBar.add(this.accountButton);
		}
		// ipady -3 shrinks the toolbar's height in its cell by 3 pixels. It spans rows 0 and 1,
		// beside the session controls in row 0.
		this.getContentPane().add(this.toolBar,
				new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, -3));

		// ---- this.sessionButton ----
		this.sessionButton.setText(
				"\u0421\u0435\u0441\u0441\u0438\u044f");
		// This is the only place the status label gets text: each click asks HibernateUtil for the
		// current status string.
		this.sessionButton.addActionListener(new ActionListener()
		{
			@Override
			public final void actionPerformed(ActionEvent evt)
			{
				ExamMainFrame.this.sessionStatusLabel
						.setText(HibernateUtil.getSeesionStatus());
			}
		});
		// Anchored to the end of column 1. The status label added next gets ipadx 290 and ipady
		// 20, so it reserves room beyond its empty minimum size before any text arrives.
		this.getContentPane().add(this.sessionButton,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE,
						new Insets(0, 5, 0, 0), 0, -3));

		// ---- this.sessionStatusLabel ----
		this.getContentPane().add(this.sessionStatusLabel,
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
						new Insets(0, 5, 0, 5), 290, 20));

		// ======== this.fileMenu ========
		{
			this.fileMenu.setText(
					"\u0424\u0430\u0439\u043b");
			this.fileMenu.setFont(new Font("SansSerif", Font.PLAIN, 12));

			// ---- this.journalRadio ----
			this.journalRadio.setFont(new Font("SansSerif", Font.PLAIN, 12));
			// All four radios start selected here; the constructor's ButtonGroup additions leave
			// only journalRadio selected.
			this.journalRadio.setSelected(true);
			this.journalRadio.setText(
					"\u0416\u0443\u0440\u043d\u0430\u043b \u043e\u0441\u043c\u043e\u0442\u0440\u043e\u0432");
			this.journalRadio.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					// Each File radio forwards its own code: 43 here, then 41, 55 and 5 for the
					// other three.
					listener.action(43);
				}
			});
			this.fileMenu.add(this.journalRadio);

			// ---- this.contingentRadio ----
			this.contingentRadio.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.contingentRadio.setSelected(true);
			this.contingentRadio
					.setText("\u0421\u043f\u0438\u0441\u043e\u043a \u043a\u043e\u043d\u0442\u0438\u043d\u0433\u0435\u043d\u0442\u0430");
			this.contingentRadio.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(41);
				}
			});
			this.fileMenu.add(this.contingentRadio);

			// ---- this.editOrgRadio ----
			this.editOrgRadio.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.editOrgRadio.setSelected(true);
			this.editOrgRadio.setText(
					"\u0420\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 \u043e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0446\u0438\u0439");
			this.editOrgRadio.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(55);
				}
			});
			this.fileMenu.add(this.editOrgRadio);

			// ---- this.reportsRadio ----
			this.reportsRadio.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.reportsRadio.setSelected(true);
			this.reportsRadio.setText(
					"\u041e\u0442\u0447\u0435\u0442\u044b");
			this.reportsRadio.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(5);
				}
			});
			this.fileMenu.add(this.reportsRadio);
			this.fileMenu.add(this.fileSeparator);

			// ---- this.exitItem ----
			this.exitItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.exitItem.setText(
					"\u0412\u044b\u0445\u043e\u0434");
			this.exitItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					// Code 8 is also what WindowCloseListener sends, so the Exit item and the
					// window's close button take the same path.
					listener.action(8);
				}
			});
			this.fileMenu.add(this.exitItem);
		}
		this.menuBar.add(this.fileMenu);

		// ======== this.dataMenu ========
		{
			this.dataMenu.setText("\u0414\u0430\u043d\u043d\u044b\u0435");
			this.dataMenu.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.dataMenu.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent e)
				{
				}
			});

			// ---- this.conclusionActItem ----
			this.conclusionActItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.conclusionActItem.setText(
					"\u0417\u0430\u043a\u043b\u044e\u0447\u0438\u0442\u0435\u043b\u044c\u043d\u044b\u0439 \u0430\u043a\u0442");
			this.conclusionActItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(57);
				}
			});
			this.dataMenu.add(this.conclusionActItem);

			// ---- this.accountPaymentItem ----
			this.accountPaymentItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.accountPaymentItem
					.setText("\u0421\u0447\u0435\u0442 \u043d\u0430 \u043e\u043f\u043b\u0430\u0442\u0443 \u043c\u0435\u0434\u043e\u0441\u043c\u043e\u0442\u0440\u0430....");
			this.accountPaymentItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(61);
				}
			});
			this.dataMenu.add(this.accountPaymentItem);
			this.dataMenu.add(this.dataSeparator0);

			// ---- this.exportExcelItem ----
			this.exportExcelItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.exportExcelItem.setText(
					"\u042d\u043a\u0441\u043f\u043e\u0440\u0442 \u0441\u043f\u0438\u0441\u043a\u0430 \u0432 Excel-\u0444\u0430\u0439\u043b");
			// The handler ignores evt, so this action command never reaches the listener; only
			// code 51 does.
			this.exportExcelItem
					.setActionCommand("\u042d\u043a\u0441\u043f\u043e\u0440\u0442 \u0442\u0435\u043a\u0443\u0449\u0435\u0433\u043e \u0441\u043f\u0438\u0441\u043a\u0430 \u0432 Excel-\u0444\u0430\u0439\u043b");
			this.exportExcelItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(51);
				}
			});
			this.dataMenu.add(this.exportExcelItem);

			// ---- this.exportCostExcelItem ----
			this.exportCostExcelItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.exportCostExcelItem
					.setText("\u042d\u043a\u0441\u043f\u043e\u0440\u0442 \u0441\u043f\u0438\u0441\u043a\u0430 \u0441\u043e \u0441\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c\u044e \u043c\u0435\u0434\u043e\u0441\u043c\u043e\u0442\u0440\u0430 \u0432 Excel-\u0444\u0430\u0439\u043b...");
			this.exportCostExcelItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(325);
				}
			});
			this.dataMenu.add(this.exportCostExcelItem);

			// ---- this.importExcelItem ----
			this.importExcelItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.importExcelItem
					.setText("\u0418\u043c\u043f\u043e\u0440\u0442 \u0441\u043f\u0438\u0441\u043a\u0430 \u0438\u0437 Excel-\u0444\u0430\u0439\u043b\u0430...");
			this.importExcelItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(65);
				}
			});
			this.dataMenu.add(this.importExcelItem);

			// ---- this.importPatientsItem ----
			this.importPatientsItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.importPatientsItem
					.setText("\u0418\u043c\u043f\u043e\u0440\u0442 \u043f\u0430\u0446\u0438\u0435\u043d\u0442\u043e\u0432 \u0438\u0437 Excel-\u0444\u0430\u0439\u043b\u0430...");
			this.importPatientsItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(63);
				}
			});
			this.dataMenu.add(this.importPatientsItem);
			this.dataMenu.add(this.dataSeparator1);

			// ---- this.exportXmlItem ----
			this.exportXmlItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.exportXmlItem.setText(
					"\u042d\u043a\u0441\u043f\u043e\u0440\u0442 \u0441\u043f\u0438\u0441\u043a\u0430 \u0432 xml");
			this.exportXmlItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(75);
				}
			});
			this.dataMenu.add(this.exportXmlItem);

			// ---- this.importXmlItem ----
			this.importXmlItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.importXmlItem
					.setText("\u0418\u043c\u043f\u043e\u0440\u0442 \u0441\u043f\u0438\u0441\u043a\u0430 \u0438\u0437 xml");
			this.importXmlItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(77);
				}
			});
			this.dataMenu.add(this.importXmlItem);
			this.dataMenu.add(this.dataSeparator2);

			// ---- this.importOldDbItem ----
			this.importOldDbItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.importOldDbItem
					.setText("\u0418\u043c\u043f\u043e\u0440\u0442 \u0438\u0437 \u0441\u0442\u0430\u0440\u043e\u0439 \u0431\u0430\u0437\u044b \u0434\u0430\u043d\u043d\u044b\u0445...");
			this.importOldDbItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(81);
				}
			});
			this.dataMenu.add(this.importOldDbItem);
			this.dataMenu.add(this.dataSeparator3);

			// ---- this.exportPriceItemsItem ----
			this.exportPriceItemsItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.exportPriceItemsItem.setText(
					"\u042d\u043a\u0441\u043f\u043e\u0440\u0442 \u0441\u043f\u0438\u0441\u043a\u0430 c \u0446\u0435\u043d\u0430\u043c\u0438 \u043d\u0430 \u0447\u0430\u0441\u0442\u044c \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u0439");
			// These handlers also ignore the action command and send only their fixed code, 315
			// here and 430 for the next item.
			this.exportPriceItemsItem
					.setActionCommand("\u042d\u043a\u0441\u043f\u043e\u0440\u0442 \u0441\u043f\u0438\u0441\u043a\u0430 \u0441 \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u044f\u043c\u0438 \u0438 \u0446\u0435\u043d\u0430\u043c\u0438");
			this.exportPriceItemsItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(315);
				}
			});
			this.dataMenu.add(this.exportPriceItemsItem);

			// ---- this.exportPricesResearchItem ----
			this.exportPricesResearchItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.exportPricesResearchItem.setText(
					"\u042d\u043a\u0441\u043f\u043e\u0440\u0442 \u0441\u043f\u0438\u0441\u043a\u0430 c \u0446\u0435\u043d\u0430\u043c\u0438 \u043d\u0430 \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u044f");
			this.exportPricesResearchItem
					.setActionCommand("\u042d\u043a\u0441\u043f\u043e\u0440\u0442 \u0441\u043f\u0438\u0441\u043a\u0430 \u0441 \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u044f\u043c\u0438 \u0438 \u0446\u0435\u043d\u0430\u043c\u0438");
			this.exportPricesResearchItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(430);
				}
			});
			this.dataMenu.add(this.exportPricesResearchItem);

			// ---- this.journalKekItem ----
			this.journalKekItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.journalKekItem
					.setText(
							"\u0416\u0443\u0440\u043d\u0430\u043b \u041a\u042d\u041a 035/\u0443-02");
			this.journalKekItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(328);
				}
			});
			this.dataMenu.add(this.journalKekItem);
		}
		this.menuBar.add(this.dataMenu);

		// ======== this.printMenu ========
		{
			this.printMenu.setText(
					"\u041f\u0435\u0447\u0430\u0442\u044c");
			this.printMenu.setFont(new Font("SansSerif", Font.PLAIN, 12));
			// Opening the Print menu sends code 301 before any item in it can be chosen.
			// Cancelling or closing the menu sends nothing.
			this.printMenu.addMenuListener(new MenuListener()
			{
				@Override
				public final void menuCanceled(MenuEvent evt)
				{
				}

				@Override
				public final void menuDeselected(MenuEvent evt)
				{
				}

				@Override
				public final void menuSelected(MenuEvent evt)
				{
					listener.action(301);
				}
			});

			// ---- this.passportPrintItem ----
			this.passportPrintItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.passportPrintItem
					.setText("\u0412\u044b\u043f\u0438\u0441\u043a\u0430 \u0434\u043b\u044f \u043c\u0435\u0434\u0438\u0446\u0438\u043d\u0441\u043a\u043e\u0439 \u043a\u0430\u0440\u0442\u044b");
			this.passportPrintItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(181);
				}
			});
			this.printMenu.add(this.passportPrintItem);

			// ---- this.passportPart1Item ----
			this.passportPart1Item.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.passportPart1Item
					.setText("\u0412\u044b\u043f\u0438\u0441\u043a\u0430 \u0434\u043b\u044f \u043c\u0435\u0434\u0438\u0446\u0438\u043d\u0441\u043a\u043e\u0439 \u043a\u0430\u0440\u0442\u044b, \u0447\u0430\u0441\u0442\u044c 1");
			this.passportPart1Item.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(183);
				}
			});
			this.printMenu.add(this.passportPart1Item);

			// ---- this.passportPart2Item ----
			this.passportPart2Item.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.passportPart2Item
					.setText("\u0412\u044b\u043f\u0438\u0441\u043a\u0430 \u0434\u043b\u044f \u043c\u0435\u0434\u0438\u0446\u0438\u043d\u0441\u043a\u043e\u0439 \u043a\u0430\u0440\u0442\u044b, \u0447\u0430\u0441\u0442\u044c 2");
			this.passportPart2Item.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(185);
				}
			});
			this.printMenu.add(this.passportPart2Item);

			// ---- this.routeListItem ----
			this.routeListItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.routeListItem.setText(
					"\u041c\u0430\u0440\u0448\u0440\u0443\u0442\u043d\u044b\u0439 \u043b\u0438\u0441\u0442");
			this.routeListItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(191);
				}
			});
			this.printMenu.add(this.routeListItem);

			// ---- this.directionBlanksItem ----
			this.directionBlanksItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.directionBlanksItem
					.setText(
							"\u0411\u043b\u0430\u043d\u043a\u0438 \u043d\u0430\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0439");
			this.directionBlanksItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(193);
				}
			});
			this.printMenu.add(this.directionBlanksItem);

			// ---- this.conclusionItem ----
			this.conclusionItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.conclusionItem
					.setText(
							"\u0417\u0430\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435");
			this.conclusionItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(189);
				}
			});
			this.printMenu.add(this.conclusionItem);

			// ---- this.medicalCardFormItem ----
			this.medicalCardFormItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.medicalCardFormItem.setText(
					"\u041c\u0435\u0434\u0438\u0446\u0438\u043d\u0441\u043a\u0430\u044f \u043a\u0430\u0440\u0442\u0430 \u0444\u043e\u0440\u043c\u0430 \u2116025/\u0443");
			this.medicalCardFormItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(201);
				}
			});
			this.printMenu.add(this.medicalCardFormItem);

			// ---- this.routeSheetItem ----
			this.routeSheetItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.routeSheetItem
					.setText(
							"\u041b\u0438\u0441\u0442 \u043f\u0440\u043e\u0445\u043e\u0436\u0434\u0435\u043d\u0438\u044f \u043f\u0440\u043e\u0444\u043e\u0441\u043c\u043e\u0442\u0440\u0430");
			this.routeSheetItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(311);
				}
			});
			this.printMenu.add(this.routeSheetItem);

			// ---- this.directionForm057Item ----
			this.directionForm057Item.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.directionForm057Item
					.setText(
							"\u041d\u0430\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0444\u043e\u0440\u043c\u0430 057/\u0443");
			this.directionForm057Item.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(331);
				}
			});
			this.printMenu.add(this.directionForm057Item);
			this.printMenu.add(this.printSeparator);

			// ---- this.accountItem ----
			this.accountItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.accountItem
					.setText("\u0421\u0447\u0435\u0442 \u043d\u0430 \u043e\u043f\u043b\u0430\u0442\u0443");
			this.accountItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(187);
				}
			});
			this.printMenu.add(this.accountItem);
		}
		this.menuBar.add(this.printMenu);

		// ======== this.serviceMenu ========
		{
			this.serviceMenu.setText(
					"\u0421\u0435\u0440\u0432\u0438\u0441");
			this.serviceMenu.setFont(new Font("SansSerif", Font.PLAIN, 12));

			// ---- this.configItem ----
			this.configItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.configItem
					.setText("\u041a\u043e\u043d\u0444\u0438\u0433\u0443\u0440\u0430\u0446\u0438\u044f");
			this.configItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(7);
				}
			});
			this.serviceMenu.add(this.configItem);

			// ---- this.settingsItem ----
			this.settingsItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.settingsItem.setText(
					"\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b");
			this.settingsItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(1008);
				}
			});
			this.serviceMenu.add(this.settingsItem);

			// ---- this.templatesItem ----
			this.templatesItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.templatesItem.setText(
					"\u0428\u0430\u0431\u043b\u043e\u043d\u044b");
			this.templatesItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(321);
				}
			});
			this.serviceMenu.add(this.templatesItem);
			this.serviceMenu.add(this.serviceSeparator1);

			// ---- this.authorizationItem ----
			this.authorizationItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.authorizationItem
					.setText("\u0410\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u044f...");
			this.authorizationItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(21);
				}
			});
			this.serviceMenu.add(this.authorizationItem);
			this.serviceMenu.add(this.serviceSeparator0);

			// ---- this.costCalcItem ----
			this.costCalcItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.costCalcItem.setText(
					"\u041a\u0430\u043b\u044c\u043a\u0443\u043b\u044f\u0442\u043e\u0440 \u0441\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u0438 \u043c\u0435\u0434\u043e\u0441\u043c\u043e\u0442\u0440\u0430...");
			this.costCalcItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(45);
				}
			});
			this.serviceMenu.add(this.costCalcItem);
		}
		this.menuBar.add(this.serviceMenu);

		// ======== this.helpMenu ========
		{
			this.helpMenu.setText(
					"\u0421\u043f\u0440\u0430\u0432\u043a\u0430");
			this.helpMenu.setFont(new Font("SansSerif", Font.PLAIN, 12));

			// ---- this.aboutItem ----
			this.aboutItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.aboutItem.setText(
					"\u041e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435...");
			this.aboutItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(9);
				}
			});
			this.helpMenu.add(this.aboutItem);
			this.helpMenu.add(this.helpSeparator);

			// ---- this.updateProgramItem ----
			this.updateProgramItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.updateProgramItem.setText(
					"\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0443");
			this.updateProgramItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					// Unlike the other items, this one bypasses listener. It builds a
					// ServerManager from the shared OptionsManager with this frame as parent, and
					// loads it with the region and CORPORATE_NAME, the user CODE, PROGRAMM_NAME
					// and UPDATE_KEY under fixed numeric keys. It then starts a forced update.
					ServerManager serverManager;
					OptionsManager option = OptionsManager.getInstance();
					serverManager = new ServerManager(null, option);
					serverManager.setFrameParent(ExamMainFrame.this);
					// A missing property comes back as null, and string concatenation turns it
					// into the text "null". For example, no REGION and a CORPORATE_NAME of X gives
					// "null, X".
					String info =
							getUserProperty("REGION") + ", " + getUserProperty("CORPORATE_NAME");
					serverManager.putData(1206,
							info);
					serverManager.putData(1201, getUserProperty("CODE"));
					serverManager.putData(1204,
							getProgrammProperty("PROGRAMM_NAME"));
					serverManager.putData(1200, getProgrammProperty("UPDATE_KEY"));
					serverManager.startServerForceUpdate();
				}
			});
			this.helpMenu.add(this.updateProgramItem);
		}
		this.menuBar.add(this.helpMenu);

		// ======== this.updateMenu ========
		{
			this.updateMenu.setText(
					"\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435!");
			this.updateMenu.setFont(new Font("SansSerif", Font.PLAIN, 12));

			// ---- this.versionItem ----
			this.versionItem.setFont(new Font("SansSerif", Font.PLAIN, 12));
			this.versionItem.setText(
					"\u0412\u0435\u0440\u0441\u0438\u044f 1.4.41");
			this.versionItem.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					listener.action(17);
				}
			});
			this.updateMenu.add(this.versionItem);
		}
		this.menuBar.add(this.updateMenu);
		// The menu bar is attached before pack, so the packed height includes it.
		this.setJMenuBar(this.menuBar);
		this.pack();
	}

	/**
	 * Shows or hides the whole update menu and replaces the version item's text. val is unboxed
	 * for setVisible, so it must not be null.
	 */
	public final void setVisibleVersion(Boolean val, String itemText)
	{
		updateMenu.setVisible(val);
		versionItem.setText(itemText);
	}

	/**
	 * Turns the window close button into action code 8, the same code as the File exit item. With
	 * DO_NOTHING_ON_CLOSE set, the frame itself stays open and the listener decides what happens.
	 */
	final class WindowCloseListener extends WindowAdapter
	{
		/**
		 * The enclosing frame, captured at construction, through which windowClosing reaches the
		 * private listener field.
		 */
		private ExamMainFrame mainFrame;

		WindowCloseListener()
		{
			this.mainFrame = ExamMainFrame.this;
		}

		@Override
		public final void windowClosing(WindowEvent e)
		{
			mainFrame.listener.action(8);
		}

	}

	public final JFrame getJFrame()
	{
		return this;
	}

	/**
	 * Adds panel to the shared content panel at cell 0,0 with full fill and weight. Every panel
	 * added here gets the same cell, so panels overlap and visibility decides which one shows.
	 * Callers hide the others, for example with hideAllPanels, and then make one visible. No
	 * method in this class removes a panel.
	 */
	public final void addContentPanel(JPanel panel)
	{
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		contentPanel.add(panel, gridBagConstraints);
	}

	/**
	 * Hides every visible child of the content panel but leaves them attached, so a later
	 * setVisible(true) brings one back. An empty content panel makes the loop a no-op. The cast
	 * holds because contentPanel is private and addContentPanel, the only code here that adds to
	 * it, always adds a JPanel.
	 */
	public final void hideAllPanels()
	{
		for (Component comp : contentPanel.getComponents())
		{
			if (((JPanel) comp).isVisible())
			{
				((JPanel) comp).setVisible(false);
			}
		}
	}

	/**
	 * Reads one key from OptionsManager's user properties. It returns null when the key is absent
	 * and otherwise the value's toString.
	 */
	private static String getUserProperty(final String property)
	{
		OptionsManager optionsManager = OptionsManager.getInstance();
		java.util.Map<?, ?> userProperties = optionsManager.getUserProperties();
		Object res = userProperties.get(property);
		if (res == null)
			return null;
		return res.toString();
	}

	/**
	 * Same lookup against the program properties. The constructor reads tomsk through it, and the
	 * update action reads PROGRAMM_NAME and UPDATE_KEY.
	 */
	private static String getProgrammProperty(final String property)
	{

		OptionsManager optionsManager = OptionsManager.getInstance();
		java.util.Map<?, ?> userProperties = optionsManager.getProgrammProperties();
		Object res = userProperties.get(property);
		if (res == null)
			return null;
		return res.toString();
	}
}
