/*
 * Supplies foreground and background colors for Swing check boxes, text fields and labels, keyed
 * by an integer row. loadColors reads each color from the PreferenceStore namespace "cP" under
 * keys such as "110frgrnd". When the stored string is null or empty it falls back to the built-in
 * table, and the apply methods pass the resulting pair to the component. saveColors writes the
 * same keys, so a saved pair overrides the defaults on the next load.
 */
package unnamed;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import ru.medsoftpro.util.ToupleTwo;

public class ColorPalette {

	/**
	 * Built-in defaults as ARGB ints, keyed by the row number followed by "frgrnd" or "bkgrnd";
	 * only rows 100, 102, 105, 110, 115 and 125 have entries.
	 */
	private static final Map<String, Integer> colorCodes = new HashMap<>();

	static {
		colorCodes.put(Integer.toString(100) + "frgrnd", 0xFF000000);
		colorCodes.put(Integer.toString(100) + "bkgrnd", 0xFFFFFFFF);

		colorCodes.put(Integer.toString(102) + "frgrnd", 0xFF990000);
		colorCodes.put(Integer.toString(102) + "bkgrnd", 0xFFEDEDED);

		colorCodes.put(Integer.toString(105) + "frgrnd", 0xFF666666);
		colorCodes.put(Integer.toString(105) + "bkgrnd", 0xFFFFFFFF);

		colorCodes.put(Integer.toString(110) + "frgrnd", 0xFF333333);
		colorCodes.put(Integer.toString(110) + "bkgrnd", 0xFFCCCCFF);

		colorCodes.put(Integer.toString(115) + "frgrnd", 0xFFFFFFFF);
		colorCodes.put(Integer.toString(115) + "bkgrnd", 0xFF0099FF);

		colorCodes.put(Integer.toString(125) + "frgrnd", 0xFF004646);
		colorCodes.put(Integer.toString(125) + "bkgrnd", 0xFFFFFFFF);
	}

	public static void applyCheckBoxColors(JCheckBox checkBox, int row) {
		ToupleTwo<Integer, Integer> colors = loadColors(row);
		checkBox.setBackground(new Color(colors.first));
		checkBox.setForeground(new Color(colors.second));
	}

	public static void applyTextFieldColors(JTextField textField, int row) {
		ToupleTwo<Integer, Integer> colors = loadColors(row);
		textField.setBackground(new Color(colors.first));
		textField.setForeground(new Color(colors.second));
	}

	public static void applyLabelColors(JLabel label, int row) {
		// labels always use the row 115 palette, whatever row is passed
		ToupleTwo<Integer, Integer> colors = loadColors(115);
		label.setOpaque(true);
		label.setBackground(new Color(colors.first));
		label.setForeground(new Color(colors.second));
	}

	/**
	 * Colors are stored as signed decimal strings, so 0xFF000000 is saved as "-16777216" and
	 * parseInt in loadColors reads it back to the same int.
	 */
	public static void saveColors(int row, int foreground, int background) {
		PreferenceStore.putString("cP", Integer.toString(row) +
				"frgrnd", Integer.toString(foreground));
		PreferenceStore.putString("cP", Integer.toString(row) +
				"bkgrnd", Integer.toString(background));
	}

	private static int lookupColor(String colorName) {
		// Unboxing a missing entry throws NullPointerException, so a row with nothing stored and
		// no default fails here.
		return colorCodes.get(colorName);
	}

	public static ToupleTwo<Integer, Integer> loadColors(int row) {
		int colorForeground;
		String stForeground = PreferenceStore.getString("cP", Integer.toString(row) + "frgrnd");
		if (stForeground == null || stForeground.isEmpty()) {
			colorForeground = lookupColor(Integer.toString(row) + "frgrnd");
		} else {
			colorForeground = Integer.parseInt(stForeground);
		}

		int colorBackground;
		String stBackground = PreferenceStore.getString("cP", Integer.toString(row) + "bkgrnd");
		if (stBackground == null || stBackground.isEmpty()) {
			colorBackground = lookupColor(Integer.toString(row) + "bkgrnd");
		} else {
			colorBackground = Integer.parseInt(stBackground);
		}
		// Background comes first and foreground second, e.g. row 110 with nothing stored yields
		// (0xFFCCCCFF, 0xFF333333); a stored string that is not an integer makes parseInt throw
		// NumberFormatException.
		return new ToupleTwo<>(colorBackground, colorForeground);
	}
}
