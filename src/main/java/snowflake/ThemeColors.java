/*
 * Holds the background and flake colours as static values that the wallpaper reads when it builds
 * the scene. applyTheme maps a theme id string to a background colour and resets the flake colour
 * to white.
 */
package snowflake;

import android.graphics.Color;

public class ThemeColors {

	public static int background = Color.rgb(55,40,115);
    public static int flakeColor = Color.WHITE;
    
    public static void applyTheme(String theme)
    {
    	// Every preset theme uses white flakes, which replaces any custom flake colour left over.
    	ThemeColors.flakeColor = Color.WHITE;
        // Ids "2" to "10" pick a preset; any other string, including the default "1", gets the
        // last background. A null theme would throw NullPointerException.
        if(theme.equals("2"))
            ThemeColors.background = Color.rgb(30,160,40);
        else if(theme.equals("3"))
        	ThemeColors.background = Color.rgb(43,164,248);
        else if(theme.equals("4"))
        	ThemeColors.background = Color.rgb(164,35,183);
        else if(theme.equals("5"))
        	ThemeColors.background = Color.rgb(210,42,145);
        else if(theme.equals("6"))
        	ThemeColors.background = Color.rgb(0,160,160);
        else if(theme.equals("7"))
        	ThemeColors.background = Color.rgb(255,138,0);
        else if(theme.equals("8"))
        	ThemeColors.background = Color.rgb(240,228,14);
        else if(theme.equals("9"))
        	ThemeColors.background = Color.rgb(115,99,87);
        else if(theme.equals("10"))
        	ThemeColors.background = Color.rgb(0,0,0);
        else
        	ThemeColors.background = Color.rgb(145,0,0);
    }
}
