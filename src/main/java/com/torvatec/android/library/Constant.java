package com.torvatec.android.library;

/**
 * Constantes pour l'application
 *
 */
public class Constant {

/*
 * Logs de debug.
 */
    public final static boolean DEBUG_LOGS_PROJECT_ENABLED = false;

    /*
     * constantes liées aux extra passés au launcher et à la base via les ExtraBundle.
     */
    public static final String EXTRA_LICENCE_MANAGER_NAME = "com.torvatec.library.lm_name";
    /**
     * Extra keys share the library package prefix so they cannot collide with the host app's own
     * extras.
     */
    public static final String EXTRA_INTEGRITY_SIGNATURE_ID = "com.torvatec.library.integrity_signature";


    /**
     * Get From Unity Extra data
     */
    public final static String FROM_UNITY = "from_unity";

    /**
     * Constantes field for I/O
     */
    public final static String FILENAME_EXCEREPT_SUFFIX = "_excerept.";

    /**
     * Préférences
     * Temps total passé dans l'application
     */
    public final static String PREF_TOTAL_TIME_ON_APPLICATION = "UnityPrefTotalTimeOnApplication";

    /*
     * Analytics
     * Action concernant les nouveaux utilisateurs
     */

    public static final String ANALYTICS_ACTION_NEWUSER = "NewUser";
    /**
     * These values are sent as analytics action names; changing one splits reporting from earlier
     * data.
     */
    public static final String ANALYTICS_ACTION_NEWUSERAPPLICATIONVERSIONNAME = "NewUserApplicationVersionName";
    /**
     * The value spells "Instal" with a single l; reports may already be keyed on that exact text,
     * so correct it only together with them.
     */
    public static final String ANALYTICS_ACTION_NEWUSERINSTALLFROM = "NewUserInstalFrom";

    /*
     * Analytics
     * Actions de base, pour voir l'utilisation de la base
     */
    public static final String ANALYTICS_ACTION_UNITYACTIVITYONRESUME = "UnityActivityOnResume";
    /**
     * The resume action variants differ only by suffix, so each must stay distinct to keep the
     * dimensions apart.
     */
    public static final String ANALYTICS_ACTION_UNITYACTIVITYONRESUMELANGUAGE = "UnityActivityOnResumeLanguage";
    public static final String ANALYTICS_ACTION_UNITYACTIVITYONRESUMECOUNTRYHOUR = "UnityActivityOnResumeCountryHour";
    /**
     * Network, language and country-hour are separate actions, so each resume logs several events.
     */
    public static final String ANALYTICS_ACTION_UNITYACTIVITYONRESUMENETWORK = "UnityActivityOnResumeNetwork";
    /**
     * Long names are reported as they stand, so keep the exact text even if shortening the
     * constant name.
     */
    public static final String ANALYTICS_ACTION_UNITYACTIVITYONRESUMEAPPLICATIONVERSIONNAME = "UnityActivityOnResumeApplicationVersionName";

    /*
     * Analytics
     * Action de la pub supprimé
     */
    public static final String ANALYTICS_ACTION_REMOVEADINAPPS = "RemoveAdInapps";

    /*
     * Analytis
     * Action de remove ad par les mentions
     */
    public static final String ANALYTICS_ACTION_REMOVEADFACEBOOK = "RemoveAdFacebook";
    /**
     * Facebook and Twitter variants must stay in step so the two networks can be compared.
     */
    public static final String ANALYTICS_ACTION_REMOVEADTWITTER = "RemoveAdTwitter";

    /*
     * Analytis
     * Action de pas de pub vu par les mentions
     */
    public static final String ANALYTICS_ACTION_NOMOREADS = "NoMoreAds";

    /*
     * Analytics
     * Action concernant les share facebook et twitter
     */
    public static final String ANALYTICS_ACTION_SHAREFACEBOOK = "ShareFacebook";
    /**
     * Share actions are kept apart from the remove-ad actions, which also name the same networks.
     */
    public static final String ANALYTICS_ACTION_SHARETWITTER = "ShareTwitter";

    /*
     * Analytics
     * Action des comptes facébook et twitter
     */
    public static final String ANALYTICS_ACTION_ACCOUNTFACEBOOK = "AccountFacebook";
    /**
     * Account actions are distinct from the account preference keys below, despite similar names.
     */
    public static final String ANALYTICS_ACTION_ACCOUNTTWITTER = "AccountTwitter";

    /*
     * Analytics
     * Action de autres jeux
     */
    public static final String ANALYTICS_ACTION_MOREGAMES = "MoreGames";

    /*
     * Analytics
     * Action de l'ecran de notation
     */
    public static final String ANALYTICS_ACTION_DIALOGRATING = "DialogRating";

    /*
     * Analytics
     * Libellée de la notation depuis le menu des crédits
     */
    public static final String ANALYTICS_LABEL_LAUNCH = "Launch";

    /*
     * Analytics
     * Libellée de le la notation popup
     */
    public static final String ANALYTICS_LABEL_OK = "Ok";
    /**
     * Labels pair with ANALYTICS_ACTION_DIALOGRATING to record which rating popup choice was made.
     */
    public static final String ANALYTICS_LABEL_RATE = "Rate";
    public static final String ANALYTICS_LABEL_CANCEL = "Cancel";
    /**
     * RateNever and RateLater are separate values, so choosing "never" can be told apart from
     * postponing.
     */
    public static final String ANALYTICS_LABEL_RATENEVER = "RateNever";
    public static final String ANALYTICS_LABEL_RATELATER = "RateLater";

    /*
     * TWITTER
     * Les préférences liées au compte twitter
     */
    public static final String PREF_NAME = "nelph";

    /**
     * Every account key carries the PREF_NAME prefix to avoid clashing with other entries in
     * shared storage.
     */
    public static final String PREF_TWITTER_ACCOUNT_EXIST = "nelph_tw_account_exist";
    public static final String PREF_TWITTER_ACCOUNT_NAME = "nelph_tw_account_name";
    public static final String PREF_TWITTER_ACCOUNT_PICTURE = "nelph_tw_account_picture";

    /*
     * FACEBOOK
     * Les préférences liées au compte facebook
     */
    public static final String PREF_FACEBOOK_ACCOUNT_EXIST = "nelph_fb_account_exist";
    /**
     * Keeps the same exist, name, picture triple as the Twitter keys so both accounts are read the
     * same way.
     */
    public static final String PREF_FACEBOOK_ACCOUNT_NAME = "nelph_fb_account_name";
    public static final String PREF_FACEBOOK_ACCOUNT_PICTURE = "nelph_fb_account_picture";

    /*
     * ACCOUNT
     * Les préférences liées au compte
     */
    public static final String PREF_ACCOUNT_EXIST = "nelph_account_exist";
    /**
     * The generic account keeps only existence and username, with no picture key.
     */
    public static final String PREF_ACCOUNT_USERNAME = "nelph_account_username";

    /*
     * TAG
     * Tag des logs
     */
    public static final String TAG = "GameLib";

    /*
     * Facebook API ID
     */
    public static final String FACEBOOK_API_ID = "facebook_app_id";

    /*
     * Extra
     * Extra dans le launch de la base pour aller directement à la page des news
     */
    public final static String EXTRA_GOTO_NEWS = "GOTO_NEWS";

    /*
     * Google Play Store
     * Google Play Store
     */
    public static final String MARKET_ANDROID_PACKAGE_NAME = "com.android.vending";
    /*
     * Leadboard
     * URL
     */
    public static final String MELORA_URL = "http://leaderboard-api.example/";
    /*
     * Leadboard
     * Code de succès
     */
    public static final int MELORA_CODE_SUCCESS = 200;
    /*
     * Leadboard
     * Message de succes
     */
    public static final String MELORA_MESSAGE_SUCCESS = "success";

    /*
     * Erreurs
     * Erreur lors d'une tentative de connexion
     */
    public static final int ERROR_DURING_FACEBOOK_LOGIN = -1;

    /*
     * Erreurs
     * Erreur lors d'une tentative de connexion
     */
    public static final int ERROR_DURING_TWITTER_LOGIN = -2;

    /*
     * Erreurs
     * Erreur lors d'une tentative de connexion
     */
    public static final int ERROR_DURING_LOGIN = -3;

    /*
     * Erreurs
     * Erreur lors de la création du compte
     */
    public static final int ERROR_DURING_CREATE_NELPH_ACCOUNT = -4;

    /*
     * Erreurs
     * Erreur lors du changement du nom de compte
     */
    public static final int ERROR_DURING_CHANGE_USERNAME = -5;

    /**
     * A4S
     * API_Enable;
     */
    public static final String A4S_API_ENABLE = "as4_api_enable";


    /**
     * Private constructor blocks instantiation; the class holds constants only.
     */
    private Constant() {
    }

}
