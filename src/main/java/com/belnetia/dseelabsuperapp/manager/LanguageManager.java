/*
 * Keeps the app's language, Chinese or English, in one shared instance. initLanguage takes the
 * saved choice or falls back to the process locale, and changeAppLanguage saves a new choice. Both
 * set mCurrentLanguage and then call apply, which changes the default Locale and the resources of
 * the given context and of the application.
 */
package com.belnetia.dseelabsuperapp.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.belnetia.dseelabsuperapp.utils.SPUtil;

import java.util.Locale;

/**
 * 应用语言（中文/英文）：所选语言保存在本地，每个界面创建时（BaseActivity）应用到其资源上。
 * 从未选择时跟随系统语言。
 */
public class LanguageManager {

    private static final String SP_LANGUAGE_KEY = "sp_language_key";
    private static final LanguageManager mInstance = new LanguageManager();

    /**
     * Stays null until initLanguage or changeAppLanguage runs; until then getCurrentLanguage falls
     * back to systemLanguage.
     */
    private LanguageEnum mCurrentLanguage;

    /**
     * descIndex：发给服务器的语言序号；enDesc：英文名（发给 Unity）；zhdesc：中文名（协议页面的 language 参数）
     */
    public enum LanguageEnum {
        Chinese(0, "Chinese", "中文", Locale.SIMPLIFIED_CHINESE),
        English(1, "English", "英文", Locale.ENGLISH);

        public int descIndex;
        public String enDesc;
        public String zhdesc;
        public Locale locale;

        LanguageEnum(int descIndex, String enDesc, String zhdesc, Locale locale) {
            this.descIndex = descIndex;
            this.enDesc = enDesc;
            this.zhdesc = zhdesc;
            this.locale = locale;
        }
    }

    public static LanguageManager getInstance() {
        return mInstance;
    }

    /**
     * 读取保存的语言并应用到 context 的资源上
     */
    public void initLanguage(Context context) {
        SPUtil.init(context);
        // The saved value is an enum constant name such as "English". An empty or unknown value
        // matches no constant below, so the locale fallback stays.
        String saved = SPUtil.getInstance().getString(SP_LANGUAGE_KEY, "");
        LanguageEnum language = systemLanguage();
        for (LanguageEnum item : LanguageEnum.values()) {
            if (item.name().equals(saved)) {
                language = item;
            }
        }
        mCurrentLanguage = language;
        apply(context, language);
    }

    public LanguageEnum getCurrentLanguage() {
        return mCurrentLanguage != null ? mCurrentLanguage : systemLanguage();
    }

    /**
     * 切换并保存语言；已打开的界面需重新创建才会显示新语言（调用方随后回到登录页）
     */
    public void changeAppLanguage(Context context, LanguageEnum language) {
        SPUtil.init(context);
        SPUtil.getInstance().putString(SP_LANGUAGE_KEY, language.name());
        mCurrentLanguage = language;
        apply(context, language);
    }

    /**
     * Reads the process default locale, which apply overwrites, so after the first apply this
     * returns the chosen language rather than the device's. Any language other than "zh" counts as
     * English.
     */
    private static LanguageEnum systemLanguage() {
        return "zh".equals(Locale.getDefault().getLanguage()) ? LanguageEnum.Chinese : LanguageEnum.English;
    }

    private static void apply(Context context, LanguageEnum language) {
        Locale.setDefault(language.locale);
        update(context.getResources(), language.locale);
        // The application resources are updated as well, so text read through the application
        // context follows the same language.
        update(context.getApplicationContext().getResources(), language.locale);
    }

    private static void update(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
