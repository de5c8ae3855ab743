/*
 * Defines integer type codes as public static fields; they are not final, so any code can reassign
 * them at runtime.
 */
package nine.sky.wzol;

public class GameConfig {
    public static int ETVT_37Wan = 1;
    
    public static int ETVT_Baidu = 1001;
    public static int ETVT_Gaea = 1002;
    public static int ETVT_360 = 1003;
    public static int ETVT_YYB_WX = 1004;
    public static int ETVT_YYB_QQ = 1005;
    public static int ETVT_HaoJie = 1006;
    
   	public static int ETVT_GJiaMin = 2000;
   	public static int ETVT_GJiaMax = 3000;

}
