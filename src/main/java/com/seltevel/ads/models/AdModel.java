/*
 * Builds a serializable ad record from a parsed VAST model. The constructor copies the model's
 * links, tracker, stats, conversion and configuration data, and swaps in the video or
 * interstitial-video click-through links when the ad type calls for them. It then picks image,
 * video and playable media files and downloads them into the external cache directory. Each media
 * choice filters the model's files by kind and size name, falling back to the other size, and
 * takes the file whose height/width ratio is closest to the screen's. Custom v2 tracking links are
 * tracker event links with query parameters appended, and whether v2 is on is computed once during
 * construction.
 */
package com.seltevel.ads.models;

import android.content.Context;
import android.util.DisplayMetrics;

import com.seltevel.R;
import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.ads.models.vast.AdCampaignConfigurationSetting;
import com.seltevel.ads.models.vast.MediaFile;
import com.seltevel.ads.models.vast.TutoPulseStats;
import com.seltevel.ads.models.vast.VASTModel;
import com.seltevel.ads.models.vast.conversions.ConversionModel;
import com.seltevel.tools.utils.Data;
import com.seltevel.unity.UnityBridge;
import com.seltevel.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class AdModel implements Serializable {
    /**
     * The 62 letters and digits that randomString draws from to build cached file names.
     */
    private static final String CHAR_SEQUENCE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    // Script tags of playable files
    private static final String SCRIPT_SEQUENCE_START = "<script>";
    /**
     * cacheFile matches these tags literally with indexOf, so an opening tag that carries
     * attributes does not match SCRIPT_SEQUENCE_START.
     */
    private static final String SCRIPT_SEQUENCE_END = "</script>";

    // Promotion Type
    public static final String PROMOTION_TYPE_DIRECT = "Direct";
    /**
     * These values are only exposed here; promotion_type holds whatever string the VAST model
     * carried, unchecked against them.
     */
    public static final String PROMOTION_TYPE_CROSS_PROMOTION = "Crosspromotion";
    public static final String PROMOTION_TYPE_CUSTOM = "Custom";

    /**
     * Passed as userAction to addParamsToCustomTrackingLinksV2. Only IMPRESSION and CLICK add a
     * pshid parameter; any other value gets the common parameters alone.
     */
    public static final int CUSTOM_LINK_TYPE_NONE = 0;
    public static final int CUSTOM_LINK_TYPE_IMPRESSION = 1;
    public static final int CUSTOM_LINK_TYPE_CLICK = 2;
    public static final int CUSTOM_LINK_TYPE_INSTALL = 3;

    private String cta_button_text;
    /**
     * The constructor overwrites click_through and click_through_alternative with their video or
     * interstitial-video variants for those ad types. The other four link fields keep the model's
     * values unchanged.
     */
    private String click_through;
    private String click_through_video;
    private String click_through_video_interstitial;
    private String click_through_alternative;
    private String click_through_alternative_video;
    private String click_through_alternative_video_interstitial;
    private String connection_speed;
    /**
     * Starts false and changes only through setIsClickAlreadyTracked; callers own this flag, like
     * the other tracked and shown flags.
     */
    private boolean is_click_already_tracked;
    private String promotion_type;

    private VASTModel VAST_Model;
    private TrackerModel tracker;
    private int ad_type;
    private boolean is_impression_already_tracked;
    private boolean is_shown;
    private boolean is_click_event_sent;
    private MediaFile media_file_image;
    private MediaFile media_file_video;
    private MediaFile media_file_playable;
    /**
     * Each holds the absolute path of a cached copy, or null when no media file matched, the media
     * was not needed for the ad type, or the download failed.
     */
    private String file_dir_image;
    private String file_dir_video;
    private String file_dir_playable;

    /**
     * Copied from the chosen video MediaFile's metadata; all three stay 0 when no video was
     * chosen.
     */
    private int video_width;
    private int video_height;
    private int video_duration;
    private ArrayList<ConversionModel> conversion_models;
    private Map<String, AdCampaignConfigurationSetting> campaign_configuration_settings;
    private TutoPulseStats tuto_pulse_stats;
    private String creative_layout_keyword;
    /**
     * Defaults to true; this class only stores it, and deleteAllMediaFiles does not consult it.
     */
    private boolean should_delete_files_after_closing_ad = true;
    /**
     * Boxed Boolean, recomputed in the constructor by setCustomTrackerV2State.
     */
    private Boolean is_custom_tracker_v2_enabled = false;

    /**
     * Performs the network downloads synchronously through cacheFile, so construction blocks until
     * every needed file is fetched or has failed. Failures leave the matching path null instead of
     * throwing.
     */
    public AdModel(Context context, int ad_type, VASTModel vast_model, String connection_speed) {
        this.VAST_Model = vast_model;
        this.ad_type = ad_type;
        this.connection_speed = connection_speed;
        this.is_click_already_tracked = false;
        this.promotion_type = vast_model.promotion_type;

        // Link
        this.click_through = VAST_Model.getClickThroughLink();
        this.click_through_video = VAST_Model.getClickThroughVideoLink();
        this.click_through_video_interstitial = VAST_Model.getClickThroughVideoInterstitialLink();
        this.click_through_alternative = VAST_Model.getClickThroughAlternativeLink();
        this.click_through_alternative_video = VAST_Model.getClickThroughAlternativeVideoLink();
        this.click_through_alternative_video_interstitial = VAST_Model.getClickThroughAlternativeVideoInterstitialLink();

        this.creative_layout_keyword = VAST_Model.getCreativeLayoutKeyword();
        this.cta_button_text = VAST_Model.getCTAButtonText();
        this.tracker = VAST_Model.getEventTracker();
        this.tuto_pulse_stats = VAST_Model.tuto_pulse_stats;
        this.conversion_models = vast_model.conversion_models;
        this.campaign_configuration_settings = vast_model.getAdCampaignConfigurationSettings();

        // Must run after tracker and VAST_Model are assigned, because it builds tracking links
        // from both.
        this.setCustomTrackerV2State();

        // Set media file image
        this.media_file_image = getImageMedia(
                VAST_Model.getMediaFiles(),
                context.getResources().getDisplayMetrics(),
                connection_speed);

        // The image is chosen and cached for every ad type, not only static ones.
        if (this.media_file_image != null) {
            // Cache image file
            this.file_dir_image = cacheFile(context, this.media_file_image, "StaticAssets");
        }

        // If ad type is Video, change default click through to video link
        if (this.ad_type == AdLoader.AD_TYPE_VIDEO)
            this.click_through = this.click_through_video;
        // Example: for AD_TYPE_VIDEO_INTERSTITIAL, click_through becomes
        // click_through_video_interstitial and click_through_alternative becomes
        // click_through_alternative_video_interstitial. Static, panel and playable ads keep the
        // model's default links.
        if (this.ad_type == AdLoader.AD_TYPE_VIDEO_INTERSTITIAL)
            this.click_through = this.click_through_video_interstitial;
        if (this.ad_type == AdLoader.AD_TYPE_VIDEO)
            this.click_through_alternative = this.click_through_alternative_video;
        if (this.ad_type == AdLoader.AD_TYPE_VIDEO_INTERSTITIAL)
            this.click_through_alternative = this.click_through_alternative_video_interstitial;

        // Set media file video
        if (this.ad_type == AdLoader.AD_TYPE_VIDEO || this.ad_type == AdLoader.AD_TYPE_VIDEO_INTERSTITIAL || this.ad_type == AdLoader.AD_TYPE_PANEL) {
            // A video is looked up only for video, video interstitial and panel ads.
            this.media_file_video = getVideoMedia(
                    VAST_Model.getMediaFiles(),
                    context.getResources().getDisplayMetrics(),
                    connection_speed);

            // When no video file matches, the dimensions stay 0 and file_dir_video stays null.
            if (this.media_file_video != null) {
                // Set video dimension
                this.video_height = this.media_file_video.getHeight();
                this.video_width = this.media_file_video.getWidth();
                this.video_duration = this.media_file_video.getDuration();

                // Cache video file
                this.file_dir_video = cacheFile(context, this.media_file_video, "VideoAssets");
            }
        }

        // Set media file playable
        if (this.ad_type == AdLoader.AD_TYPE_PLAYABLE || this.ad_type == AdLoader.AD_TYPE_VIDEO || this.ad_type == AdLoader.AD_TYPE_VIDEO_INTERSTITIAL) {
            // Playables are looked up for playable, video and video interstitial ads. cacheFile
            // returns null for a null media file, so file_dir_playable can be null here.
            this.media_file_playable = getPlayableMedia(
                    VAST_Model.getMediaFiles(),
                    context.getResources().getDisplayMetrics(),
                    connection_speed);

            // Cache playable file
            this.file_dir_playable = cacheFile(context, this.media_file_playable, "StaticAssets");
        }
    }

    /**
     * Appends "?" and then the p, psid, psn, pcrn, pcid, pcn and pcrid parameters to each link,
     * plus pshid for impressions and clicks. Every value goes through encodeURL. Example:
     * campaign_title "Sale" with an ads_type of 1 gives pcn=Sale_1.
     */
    private ArrayList<String> addParamsToCustomTrackingLinksV2(ArrayList<String> link_list, int ads_type, int userAction) {
        ArrayList<String> ad_tracker_links = new ArrayList<String>();

        try {
            for (int i = 0; i < link_list.size(); i++) {
                String linkWithParam = link_list.get(i) + "?";

                linkWithParam += "p="+encodeURL(Data.getPlatformName());

                linkWithParam += "&psid="+encodeURL(Data.getBundleID(UnityBridge.getContext()));
                linkWithParam += "&psn="+encodeURL(Data.getApplicationName(UnityBridge.getContext()));

                linkWithParam += "&pcrn="+encodeURL(this.VAST_Model.creative_title);
                linkWithParam += "&pcid="+encodeURL(Integer.toString(this.VAST_Model.campaign_id));

                linkWithParam += "&pcn="+encodeURL(this.VAST_Model.campaign_title+"_"+ads_type);
                linkWithParam += "&pcrid="+encodeURL(Integer.toString(this.VAST_Model.creative_id));

                // The pshid value depends on the action: an impression sends the bundle ID, a
                // click sends the referrer for the ad type.
                if(userAction == CUSTOM_LINK_TYPE_IMPRESSION) {
                    linkWithParam += "&pshid=" + encodeURL(Data.getBundleID(UnityBridge.getContext()));
                }else if(userAction == CUSTOM_LINK_TYPE_CLICK) {
                    linkWithParam += "&pshid=" + encodeURL(this.getReferrer(ads_type));
                }

                ad_tracker_links.add(linkWithParam);
            }
        }
        catch (Exception e) {

        }

        // Any exception stops the loop, and the links built so far are returned. A null link_list
        // therefore yields an empty list, which setCustomTrackerV2State treats as no links.
        return ad_tracker_links;
    }

    /**
     * Video and video interstitial ads have their own referrers; every other type falls back to
     * the model's general referrer.
     */
    public String getReferrer(int ads_type){
        if(ads_type == AdLoader.AD_TYPE_VIDEO)
            return this.VAST_Model.referrer_video;
        else if(ads_type == AdLoader.AD_TYPE_VIDEO_INTERSTITIAL)
            return this.VAST_Model.referrer_video_interstitial;
        else
            return this.VAST_Model.referrer;
    }

    /**
     * writeByteArrayToFile creates any missing parent directories and the file itself. The
     * createNewFile call after it finds the file already present and changes nothing.
     */
    private String createFile(String file_name, byte[] file_content) throws IOException {
        File outputFile = new File(file_name);

        FileUtils.writeByteArrayToFile(outputFile, file_content);
        outputFile.createNewFile();

        Logger.d("TutoAds", "File cached: " + outputFile.getAbsolutePath());

        return outputFile.getAbsolutePath();
    }

    /**
     * getBytes() uses the platform default charset, which is UTF-8 on Android, matching the UTF-8
     * decoding in cacheFile.
     */
    private String createFile(String file_name, String file_content) throws IOException {
        File outputFile = new File(file_name);

        FileUtils.writeByteArrayToFile(outputFile, file_content.getBytes());
        outputFile.createNewFile();

        Logger.d("TutoAds", "File cached: " + outputFile.getAbsolutePath());

        return outputFile.getAbsolutePath();
    }

    /**
     * URLEncoder.encode throws NullPointerException for a null value. The catch turns that into
     * "", so a null creative title yields an empty pcrn parameter.
     */
    private String encodeURL(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * The returned names are compared with ConversionModel.getAdType(). Unknown types give null,
     * which makes selectConversionModel return null.
     */
    private static String getAdTypeString(int AD_TYPE) {
        switch (AD_TYPE) {
            case AdLoader.AD_TYPE_STATIC:
                return "interstitial";
            case AdLoader.AD_TYPE_VIDEO:
                return "video";
            case AdLoader.AD_TYPE_VIDEO_INTERSTITIAL:
                return "interstitial_video";
            case AdLoader.AD_TYPE_PANEL:
                return "panel";
            case AdLoader.AD_TYPE_PLAYABLE:
                return "playable";

            default:
                return null;
        }
    }

    /**
     * These names key the tracker's event link lists. Static, panel and playable ads all share the
     * default name.
     */
    private static String getClickEventName(int ads_type){
        switch (ads_type) {
            case AdLoader.AD_TYPE_VIDEO:
                return "custom_link_click_video_v2";
            case AdLoader.AD_TYPE_VIDEO_INTERSTITIAL:
                return "custom_link_click_interstitial_video_v2";
            default:
                return "custom_link_click_v2";
        }
    }

    /**
     * Keeps only image files whose size name equals size_name exactly, case-sensitively, in their
     * original order. This order matters for ties in selectMediaFile.
     */
    private ArrayList<MediaFile> getImageMediaList(ArrayList<MediaFile> media_file_list, String size_name) {
        ArrayList<MediaFile> new_media_file_list = new ArrayList<>();

        for (int i = 0; i < media_file_list.size(); i++) {
            if (media_file_list.get(i).isImage() && media_file_list.get(i).getSize().equals(size_name)) {
                new_media_file_list.add(media_file_list.get(i));
            }
        }

        return new_media_file_list;
    }

    /**
     * Like getClickEventName, only video and video interstitial ads get their own names; every
     * other type uses the default.
     */
    private static String getImpressionEventName(int ads_type){
        switch (ads_type) {
            case AdLoader.AD_TYPE_VIDEO:
                return "custom_link_open_video_v2";
            case AdLoader.AD_TYPE_VIDEO_INTERSTITIAL:
                return "custom_link_impression_interstitial_video_v2";
            default:
                return "custom_link_impression_v2";
        }
    }

    private ArrayList<MediaFile> getPlayableMediaList(ArrayList<MediaFile> media_file_list, String size_name) {
        ArrayList<MediaFile> new_media_file_list = new ArrayList<>();

        for (int i = 0; i < media_file_list.size(); i++) {
            if (media_file_list.get(i).isPlayable() && media_file_list.get(i).getSize().equals(size_name)) {
                new_media_file_list.add(media_file_list.get(i));
            }
        }

        return new_media_file_list;
    }

    private ArrayList<MediaFile> getVideoMediaList(ArrayList<MediaFile> media_file_list, String size_name) {
        ArrayList<MediaFile> new_media_file_list = new ArrayList<>();

        for (int i = 0; i < media_file_list.size(); i++) {
            if (media_file_list.get(i).isVideo() && media_file_list.get(i).getSize().equals(size_name)) {
                new_media_file_list.add(media_file_list.get(i));
            }
        }

        return new_media_file_list;
    }

    /**
     * Math.random() times 62, truncated to an int, indexes 0 to 61. The 15-character names used by
     * cacheFile give 62^15 possibilities, so a clash within one folder is unlikely.
     */
    private String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);

        for (int i = 0; i < length; i++)
            builder.append(CHAR_SEQUENCE.charAt(
                    (int) (Math.random() *
                            CHAR_SEQUENCE.length())));

        return builder.toString();
    }

    /**
     * Returns the first non-null conversion whose ad type string matches, in list order. It
     * returns null for an empty or null list, or for an unknown ad type.
     */
    private ConversionModel selectConversionModel(int ads_type) {
        String ads_type_string = getAdTypeString(ads_type);

        if(this.conversion_models != null && this.conversion_models.size() != 0 && ads_type_string != null) {
            for (ConversionModel conversion : this.conversion_models) {
                if (conversion != null) {
                    if (conversion.getAdType().equals(ads_type_string)) {
                        return conversion;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Picks the file whose height/width ratio is closest to the screen's. Example: a 1080x1920
     * portrait screen has ratio 1.778; a 720 wide, 1280 high file differs by 0, while a 1920x1080
     * one differs by 1.215, so the portrait file wins. Because the comparison is strict, the
     * earliest file wins ties. An empty list returns null.
     */
    private MediaFile selectMediaFile(ArrayList<MediaFile> media_file_list, DisplayMetrics metrics) {
        MediaFile optimal_media_file = null;

        float ratio = (float) metrics.heightPixels / metrics.widthPixels;
        float x = 10;

        if (media_file_list.size() > 0) {
            x = Math.abs(ratio - (float) media_file_list.get(0).getHeight() / media_file_list.get(0).getWidth());
            optimal_media_file = media_file_list.get(0);
        }

        for (int i = 0; i < media_file_list.size(); i++) {
            float y = Math.abs(ratio - (float) media_file_list.get(i).getHeight() / media_file_list.get(i).getWidth());

            if (y < x) {
                x = y;
                optimal_media_file = media_file_list.get(i);
            }
        }

        return optimal_media_file;
    }

    private void setCustomTrackerV2State() {
        // The static, video and video interstitial ad types select the default, video and
        // interstitial video event names, so v2 tracking is on if any of those six link lists is
        // non-empty. This needs tracker and VAST_Model set first, which is why the constructor
        // calls it after copying them.
        this.is_custom_tracker_v2_enabled = getCustomImpressionEventLinksV2(AdLoader.AD_TYPE_STATIC).size() > 0 ||
                getCustomClickEventLinksV2(AdLoader.AD_TYPE_STATIC).size() > 0 ||
                getCustomImpressionEventLinksV2(AdLoader.AD_TYPE_VIDEO).size() > 0 ||
                getCustomClickEventLinksV2(AdLoader.AD_TYPE_VIDEO).size() > 0 ||
                getCustomImpressionEventLinksV2(AdLoader.AD_TYPE_VIDEO_INTERSTITIAL).size() > 0 ||
                getCustomClickEventLinksV2(AdLoader.AD_TYPE_VIDEO_INTERSTITIAL).size() > 0;
    }

    public int adType() {
        return ad_type;
    }

    /**
     * Downloads the media into a per-folder subdirectory of the external cache directory and
     * returns the absolute path written, or null. It returns null for a null media file or link, a
     * directory that cannot be created, a media kind that is not image, video or playable, and any
     * caught error, which is only logged.
     */
    public String cacheFile(Context context, MediaFile media_file, String file_folder) {
        String file_dir_media = null;

        if (media_file != null && media_file.getLinkToFile() != null && !media_file.getLinkToFile().equals("")) {
            File tuto_ads_dir = new File(context.getExternalCacheDir(), "TutoAds/" + file_folder);

            if (tuto_ads_dir.exists() || tuto_ads_dir.mkdirs()) {
                try {
                    URL media_file_web_dir = new URL(media_file.getLinkToFile());
                    Logger.d("TutoAds", media_file.getLinkToFile());

                    byte[] file_temp;
                    // Closed on every path, also when reading fails.
                    try (InputStream is = media_file_web_dir.openConnection().getInputStream()) {
                        file_temp = IOUtils.toByteArray(is);
                    }

                    // Images and videos are written byte for byte under a random name that keeps
                    // the media's extension.
                    if (media_file.isImage()) {
                        String image_file_dir = tuto_ads_dir + File.separator +
                                "Image_" + randomString(15) + "." + media_file.getExtension();

                        file_dir_media = createFile(image_file_dir, file_temp);

                    } else if (media_file.isVideo()) {
                        String video_file_dir = tuto_ads_dir + File.separator +
                                "Video_" + randomString(15) + "." + media_file.getExtension();

                        file_dir_media = createFile(video_file_dir, file_temp);

                    } else if (media_file.isPlayable()) {
                        // The playable is decoded as UTF-8 so its script blocks can be edited as
                        // text before it is written.
                        StringBuilder new_file_temp = new StringBuilder(new String(file_temp, StandardCharsets.UTF_8));

                        // The raw dapi resource is read with a single read call into a buffer
                        // sized by available().
                        InputStream dapi_file = context.getResources().openRawResource(R.raw.dapi);
                        byte[] dapi_file_temp = new byte[dapi_file.available()];

                        // Read content
                        dapi_file.read(dapi_file_temp);
                        dapi_file.close();

                        // Remove the first script block
                        int first_script = new_file_temp.indexOf(SCRIPT_SEQUENCE_START);
                        // Deletes from the first opening tag through the end of the first closing
                        // tag. Example: "<script>a</script><script>b</script>" becomes
                        // "<script>b</script>", and the dapi code then goes right after that
                        // remaining opening tag.
                        new_file_temp.delete(first_script,
                                new_file_temp.indexOf(SCRIPT_SEQUENCE_END) + SCRIPT_SEQUENCE_END.length());

                        // With no next script block, an empty one takes the removed block's place
                        if (new_file_temp.indexOf(SCRIPT_SEQUENCE_START) < 0) {
                            // Example: "<p><script>a</script></p>" becomes "<p></p>". An empty
                            // pair is then inserted at index 3, where the removed block started,
                            // so the dapi code still lands in a script block at the same place.
                            new_file_temp.insert(first_script, SCRIPT_SEQUENCE_START + SCRIPT_SEQUENCE_END);
                        }

                        // Add DAPI code into the next script block
                        new_file_temp.insert(new_file_temp.indexOf(SCRIPT_SEQUENCE_START)
                                + SCRIPT_SEQUENCE_START.length(), new String(dapi_file_temp));

                        String playable_file_dir = tuto_ads_dir + File.separator +
                                "Playable_" + randomString(15) + "." + media_file.getExtension();

                        file_dir_media = createFile(playable_file_dir, new_file_temp.toString());
                    }

                } catch (OutOfMemoryError | IOException | NumberFormatException e) {
                    // Errors are only logged; file_dir_media is set by createFile as the last
                    // step, so it stays null after any failure.
                    Logger.d("TutoAds", String.format("AdModel::cacheFile, %s: %s", e.getClass().getName(), e.getMessage()));

                } catch (Exception e) {
                    Logger.d("TutoAds", String.format("AdModel::cacheFile, Unknown Error: %s", e.getMessage()));
                }
            }
        }

        return file_dir_media;
    }

    /**
     * Deletes each cached file whose path is non-empty. The path fields are not cleared, so the
     * getters still return the deleted paths afterwards.
     */
    public void deleteAllMediaFiles() {
        String image_file_dir = this.getImageLink();
        String video_file_dir = this.getVideoLink();
        String playable_file_dir = this.getPlayableLink();

        if (image_file_dir != null && !image_file_dir.isEmpty())
            com.seltevel.tools.utils.FileUtils.delete(image_file_dir);

        if (video_file_dir != null && !video_file_dir.isEmpty())
            com.seltevel.tools.utils.FileUtils.delete(video_file_dir);

        if (playable_file_dir != null && !playable_file_dir.isEmpty())
            com.seltevel.tools.utils.FileUtils.delete(playable_file_dir);
    }

    /**
     * Returns null for a null or empty name and for a name the configuration map lacks.
     */
    public AdCampaignConfigurationSetting getAdCampaignConfigurationSetting(String configuration_name) {
        if (configuration_name != null && !configuration_name.isEmpty()) {
            if (!this.campaign_configuration_settings.containsKey(configuration_name)) {
                return null;
            }

            return this.campaign_configuration_settings.get(configuration_name);
        }

        return null;
    }

    public String getCTAButtonText() {
        return this.cta_button_text;
    }

    public String getClickThroughAlternativeLink() {
        return this.click_through_alternative;
    }

    public String getClickThroughAlternativeVideoInterstitialLink() {
        return this.click_through_alternative_video_interstitial;
    }

    public String getClickThroughAlternativeVideoLink() {
        return this.click_through_alternative_video;
    }

    public String getClickThroughLink() {
        return click_through;
    }

    public String getClickThroughVideoInterstitialLink() {
        return click_through_video_interstitial;
    }

    public String getClickThroughVideoLink() {
        return click_through_video;
    }

    public ConversionModel getConversionModel(int ads_type) {
        return this.selectConversionModel(ads_type);
    }

    public String getCreativeLayoutKeyword() {
        return this.creative_layout_keyword;
    }

    /**
     * Looks up the tracker's links for this ad type's click event name and returns copies with
     * tracking parameters appended; pshid carries the referrer for that ad type.
     */
    public ArrayList<String> getCustomClickEventLinksV2(int ads_type) {
        return addParamsToCustomTrackingLinksV2(this.tracker.getEventLinks(getClickEventName(ads_type)), ads_type, CUSTOM_LINK_TYPE_CLICK);
    }

    /**
     * Same as the click variant but for the impression event name; pshid carries the app's bundle
     * ID.
     */
    public ArrayList<String> getCustomImpressionEventLinksV2(int ads_type) {
        return addParamsToCustomTrackingLinksV2(this.tracker.getEventLinks(getImpressionEventName(ads_type)), ads_type, CUSTOM_LINK_TYPE_IMPRESSION);
    }

    /**
     * Comes from the chosen image's metadata, not the downloaded file; 0 when no image was chosen.
     */
    public int getImageHeight() {
        if (media_file_image == null)
            return 0;
        return media_file_image.getHeight();
    }

    public String getImageLink() {
        return this.file_dir_image;
    }

    /**
     * A "large" connection speed tries large images and then small ones. "small" and any other
     * value try small first and then large, so "medium" behaves like "small". connection_speed
     * must not be null, since switching on a null String throws NullPointerException.
     */
    public MediaFile getImageMedia(ArrayList<MediaFile> media_file_list, DisplayMetrics metrics, String connection_speed) {
        ArrayList<MediaFile> filtered_media_file_list = new ArrayList<>();

        // Image combines size name
        switch (connection_speed) {
            case "large":
                filtered_media_file_list = getImageMediaList(media_file_list, "large");

                if (filtered_media_file_list.size() == 0)
                    filtered_media_file_list = getImageMediaList(media_file_list, "small");
                break;

            case "small":
                filtered_media_file_list = getImageMediaList(media_file_list, "small");

                if (filtered_media_file_list.size() == 0)
                    filtered_media_file_list = getImageMediaList(media_file_list, "large");
                break;

            default:
                filtered_media_file_list = getImageMediaList(media_file_list, "small");

                if (filtered_media_file_list.size() == 0)
                    filtered_media_file_list = getImageMediaList(media_file_list, "large");
                break;
        }

        return selectMediaFile(filtered_media_file_list, metrics);
    }

    /**
     * 0 when no image was chosen; like getImageHeight, it comes from the media metadata.
     */
    public int getImageWidth() {
        if (media_file_image == null)
            return 0;
        return media_file_image.getWidth();
    }

    public boolean getIsShownState() {
        return this.is_shown;
    }

    public String getPlayableLink() {
        return this.file_dir_playable;
    }

    /**
     * Filters to playable files of size "original" whatever the connection speed, then picks by
     * aspect ratio. It returns null when none match.
     */
    public MediaFile getPlayableMedia(ArrayList<MediaFile> media_file_list, DisplayMetrics metrics, String connection_speed) {
        // Playables only come in the original size
        ArrayList<MediaFile> filtered_media_file_list = getPlayableMediaList(media_file_list, "original");

        return selectMediaFile(filtered_media_file_list, metrics);
    }

    public String getPromotionType() {
        return this.promotion_type;
    }

    public TrackerModel getTracker() {
        return this.tracker;
    }

    public TutoPulseStats getTutoPulseStats() {
        return this.tuto_pulse_stats;
    }

    public VASTModel getVastModel() {
        return VAST_Model;
    }

    /**
     * In the units carried by the chosen MediaFile; 0 when no video was chosen.
     */
    public int getVideoDuration() {
        return video_duration;
    }

    public int getVideoHeight() {
        return video_height;
    }

    /**
     * The local cached path, not the remote media link; null if caching failed.
     */
    public String getVideoLink() {
        return this.file_dir_video;
    }

    /**
     * Uses the same size preference as getImageMedia: "large" first only for a "large" speed,
     * small first otherwise, then the ratio match.
     */
    public MediaFile getVideoMedia(ArrayList<MediaFile> media_file_list, DisplayMetrics metrics, String connection_speed) {
        ArrayList<MediaFile> filtered_media_file_list = new ArrayList<>();

        // Video combines size name
        switch (connection_speed) {
            case "large":
                filtered_media_file_list = getVideoMediaList(media_file_list, "large");

                if (filtered_media_file_list.size() == 0)
                    filtered_media_file_list = getVideoMediaList(media_file_list, "small");
                break;

            case "small":
                filtered_media_file_list = getVideoMediaList(media_file_list, "small");

                if (filtered_media_file_list.size() == 0)
                    filtered_media_file_list = getVideoMediaList(media_file_list, "large");
                break;

            default:
                filtered_media_file_list = getVideoMediaList(media_file_list, "small");

                if (filtered_media_file_list.size() == 0)
                    filtered_media_file_list = getVideoMediaList(media_file_list, "large");
                break;
        }

        return selectMediaFile(filtered_media_file_list, metrics);
    }

    public int getVideoWidth() {
        return this.video_width;
    }

    /**
     * The click, impression and shown flags below only record what callers report through the
     * setters; this class never changes them itself.
     */
    public boolean isClickAlreadyTracked() {
        return this.is_click_already_tracked;
    }

    public boolean isClickEventSent() {
        return this.is_click_event_sent;
    }

    /**
     * Returns the boxed value computed once at construction; later changes to the tracker do not
     * update it.
     */
    public Boolean isCustomTrackerV2Enabled() {
        return this.is_custom_tracker_v2_enabled;
    }

    public boolean isImpressionAlreadyTracked() {
        return this.is_impression_already_tracked;
    }

    public void setClickEventSent(boolean clickEventSent) {
        this.is_click_event_sent = clickEventSent;
    }

    public void setIsClickAlreadyTracked(boolean status) {
        this.is_click_already_tracked = status;
    }

    public void setIsImpressionAlreadyTracked(boolean status) {
        this.is_impression_already_tracked = status;
    }

    public void setIsShownState(boolean state) {
        this.is_shown = state;
    }

    /**
     * Only stored and returned here; callers decide whether to act on it after closing the ad.
     */
    public void setShouldDeleteFilesAfterClosingAd(boolean should_delete_files) {
        this.should_delete_files_after_closing_ad = should_delete_files;
    }

    public boolean shouldDeleteFilesAfterClosingAd() {
        return this.should_delete_files_after_closing_ad;
    }
}
