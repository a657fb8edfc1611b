// Stand-in for Bukkit's ChatColor: only the colour code translation.
package org.bukkit;

public enum ChatColor {
	;
	
	/**
	 * The given char followed by a colour or format code becomes the section sign and the code in
	 * lower case.
	 */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		char[] text = textToTranslate.toCharArray();
		for (int i = 0; i < text.length - 1; i++) {
			if (text[i] == altColorChar && "0123456789abcdefklmnor".indexOf(Character.toLowerCase(text[i + 1])) > -1) {
				text[i] = '\u00A7';
				text[i + 1] = Character.toLowerCase(text[i + 1]);
			}
		}
		return new String(text);
	}
}
