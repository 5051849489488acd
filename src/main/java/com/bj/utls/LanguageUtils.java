/*
 * Maps short language codes to Locales, picks a code for a device Locale, stores the user's chosen
 * code in the default SharedPreferences and applies a Locale to the app's Resources. All state is
 * static and shared: the codes in Language, languageMap and the two default codes. initLanguage
 * must run first, because getKeyByLocale and getLanguageByKey only find codes that initLanguage
 * put into languageMap.
 */
package com.bj.utls;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * @ClassName: LanguageUtils
 * @Description: 语言工具类
 */
public class LanguageUtils {
    /**
     * Copied from Language when the class is first loaded, so these start as "cn" and "en" and do
     * not follow later changes to Language.CN or Language.EN.
     */
    public static String defaultCNLanguage = Language.CN;
    public static String defaultLanguage = Language.EN;
    
    /**
     * Holds the code last passed to changeAppLanguage and stays null until that is called.
     */
    public static String LanguageKey = null;

    /**
     * 偏好设置中存储所选语言的 key
     **/
    private static final String storeLanguageKey = "setLanguage";

    public final static Locale PT_LOCALE = new Locale("pt", "PT");

    public static Map<String, Locale> languageMap = new HashMap<String, Locale>();

    /**
     * 
     * initLanguage 初始化语言
     * @Title: initLanguage 
     */
    public static void initLanguage(Object[] object, String defaultLanguage,String defaultCNLanguage) {
    	// Each element must be an Object[] of {String code, Boolean enabled}; the position fixes
    	// the language: 0 simplified Chinese, 1 traditional, 2 Portuguese, 3 English. Elements
    	// past index 3 are read but ignored, and a null enabled value throws on unboxing.
    	for (int i = 0; i < object.length; i++) {
    		Object[] item = (Object[])object[i];
    		String value = (String)item[0];
    		boolean enabled = (Boolean)item[1];
    		
			// A disabled entry keeps its built-in code in Language and gets no map entry, so
			// lookups for it fall back to the default.
			if(enabled){
				if(i == 0){
					Language.CN = value;
					languageMap.put(Language.CN  ,Locale.SIMPLIFIED_CHINESE);
				}else if(i ==1){
					Language.TC = value;
					languageMap.put(Language.TC  ,Locale.TRADITIONAL_CHINESE);
				}else if(i == 2){
					Language.PT = value;
					languageMap.put(Language.PT  ,PT_LOCALE);
				}else if(i == 3){
					Language.EN = value;
					languageMap.put(Language.EN  ,Locale.ENGLISH);
				}
				//i 0简体 cn
				//i 1繁体 tc
				//i 2葡萄牙 pt
				//i 3英文 en
			}
		}
    	
    	// The defaults are stored as given, without checking that they are in languageMap.
    	LanguageUtils.defaultLanguage = defaultLanguage;
    	LanguageUtils.defaultCNLanguage = defaultCNLanguage;
    	System.out.println(" Language.TC "+Language.TC);
    	System.out.println(" Language.EN "+Language.EN);
    	System.out.println(" Language.PT "+Language.PT);
    	System.out.println(" Language.CN "+Language.CN);
    	System.out.println(" Language.defaultLanguage "+defaultLanguage);
    	System.out.println(" Language.defaultCNLanguage "+defaultCNLanguage);
    	
    	
	}
    
    
    public static void initLanguage(Object[] object,Integer defaultkey) {
    	for (int i = 0; i < object.length; i++) {
    		Object[] item = (Object[])object[i];
    		String value = (String)item[0];
    		boolean enabled = (Boolean)item[1];
    		
			if(enabled){
				if(i == 0){
					Language.CN = value;
					languageMap.put(Language.CN  ,Locale.SIMPLIFIED_CHINESE);
				}else if(i ==1){
					Language.TC = value;
					languageMap.put(Language.TC  ,Locale.TRADITIONAL_CHINESE);
				}else if(i == 2){
					Language.PT = value;
					languageMap.put(Language.PT  ,PT_LOCALE);
				}else if(i == 3){
					Language.EN = value;
					languageMap.put(Language.EN  ,Locale.ENGLISH);
				}
				//i 0简体 cn
				//i 1繁体 tc
				//i 2葡萄牙 pt
				//i 3英文 en
			}
		}
    	
    	// defaultkey is an index into object; that entry's code becomes the default even if it is
    	// disabled, while defaultCNLanguage stays as it was.
    	if(defaultkey != null){
    		Object[] item = (Object[])object[defaultkey];
    		defaultLanguage = (String)item[0];
		}
    	
    	System.out.println(" Language.TC "+Language.TC);
    	System.out.println(" Language.EN "+Language.EN);
    	System.out.println(" Language.PT "+Language.PT);
    	System.out.println(" Language.CN "+Language.CN);
    	System.out.println(" Language.de "+defaultLanguage);
    	
	}
    
    public static class Language{
    	
    	public static String TC = "tc";
    	public static String CN = "cn";
    	public static String EN = "en";
    	public static String PT = "pt";
    	
    }
    
   
      
    public static void changeAppLanguage(String language, Context mContext) {
		/* 改变语言  */  
        System.out.println(" LanguageUtils changeAppLanguage "+language);
    	// If neither language nor defaultLanguage is registered, locale is null and the toString
    	// call below throws.
    	final Locale locale = LanguageUtils.getLanguageByKey(language);
    	
    	System.out.println(" LanguageUtils locale "+locale.toString());
        
        changeAppLanguage(locale,mContext);
        
        // Records the requested code, which may differ from the code whose Locale was applied
        // after fallback.
        LanguageKey = language;
	}
    
    /**
     * 工具方法
     * 
     * @param locale
     */
    private static void changeAppLanguage(Locale locale, Context mContext) {
        // Sets the JVM-wide default Locale as well as the Resources configuration, so later
        // Locale-dependent formatting also changes.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        mContext.getResources().updateConfiguration(configuration,
                mContext.getResources().getDisplayMetrics());
    }

    public static Locale getLanguageByContent(Context mContext){
    	
		// Falls back to defaultLanguage when no choice has been stored.
		String language =  PreferenceManager.getDefaultSharedPreferences(mContext).getString(storeLanguageKey, defaultLanguage);
		return LanguageUtils.getLanguageByKey(language); 
	}
    
    public static String getLanguageKey(Context mContext){
    	
		// Returns null when nothing is stored, so callers can tell "never chosen" apart from a
		// chosen code.
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString(storeLanguageKey, null);
	}
    
    public static void setLanguageKey(Context context,String value){
    	// commit writes synchronously before returning.
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putString(storeLanguageKey, value).commit();
    }
    
    /**
     * Matches on prefixes of the Locale's string form. Example: zh_TW gives TC if registered, else
     * defaultCNLanguage if registered, else defaultLanguage; fr_FR, or a bare "en" with no
     * country, matches no branch and yields defaultLanguage.
     */
    public static String getKeyByLocale(Locale locale){
    	
    	String languageKey = defaultLanguage;
    	if(locale == null)
    		return languageKey;
    	
    	System.out.println(" Language.locale "+locale.toString());
    	
    	if(locale.toString().startsWith("pt_")){
    		if( languageMap.containsKey(Language.PT) )
				languageKey = Language.PT;
    		else
    			languageKey = defaultLanguage;
    		
    	}else if(locale.toString().startsWith("en_")){
    		if( languageMap.containsKey(Language.EN) )
				languageKey = Language.EN;
    		else
    			languageKey = defaultLanguage;
    	}else if(locale.toString().startsWith("zh")){
    		if(locale.toString().startsWith("zh_HK") || locale.toString().startsWith("zh_TW")){
    			if( languageMap.containsKey(Language.TC) )
    				languageKey = Language.TC;
    			else if(languageMap.containsKey(defaultCNLanguage)){
    				languageKey = defaultCNLanguage;
    			}else
    				languageKey = defaultLanguage;
    		}
    		else if(locale.toString().startsWith("zh_CN")){
    			if( languageMap.containsKey(Language.CN) )
    				languageKey = Language.CN;
    			else if(languageMap.containsKey(defaultCNLanguage)){
    				languageKey = defaultCNLanguage;
    			}else
    				languageKey = defaultLanguage;
    		}
    		else{
    			if(languageMap.containsKey(defaultCNLanguage)){
    				languageKey = defaultCNLanguage;
    			}else
    				languageKey = defaultLanguage;
    		}
    	}
    	
		return languageKey;
    }
    
    public static Locale getLanguageByKey(String key){
    	// Unknown keys fall back to the default code's Locale; the result is null when that is not
    	// registered either.
    	Locale locale = languageMap.get(key);
    	if( locale == null)
    		locale = languageMap.get(defaultLanguage);
		return locale; 
    }
}
