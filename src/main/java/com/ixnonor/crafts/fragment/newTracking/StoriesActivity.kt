/*
 * Shows a sequence of story pages fetched from a remote service: each page pairs a top image and a
 * main image with up to three text lines, and a segmented progress bar advances through the pages
 * on its own. onCreate checks connectivity and calls loadStories. Its Retrofit callback flattens
 * every page of every story into parallel lists that share one index per page, then shows page 0
 * and starts the progress view. After that the progress view drives onNext, onPrev and onComplete,
 * which move currentIndex and redraw texts, fonts and images from those lists. Touch handlers on
 * two overlay views pause the progress while pressed and skip or go back on a short tap.
 */
package com.ixnonor.crafts.fragment.newTracking

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import asmr.videos.slicing.cutting.relaxing.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixnonor.crafts.fragment.newTracking.model.Base
import java.lang.reflect.Type
import jp.shts.android.storiesprogressview.StoriesProgressView
import network.ApiInterface
import network.CacheUtils
import network.ConstantsSDK
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is the listener that the progress view calls when a segment ends, when it is
 * reversed, and when the last segment finishes.
 */
class StoriesActivity : AppCompatActivity(), StoriesProgressView.StoriesListener {

    /**
     * Segmented progress bar whose segment count is set to the total page count only after the
     * response is parsed; the touch handlers pause, resume, skip and reverse it.
     */
    private var storiesView: StoriesProgressView? = null
    /**
     * Filled only for pages with three or more texts, by reading back the JSON copies of the main
     * and top image lists written to preferences.
     */
    private var topImages: ArrayList<String>? = null
    private var bottomImages: ArrayList<String>? = null
    /**
     * Index of the page on screen, shared by every parallel list below; starts at 0, onNext raises
     * it by one and onPrev lowers it by one, never below 0.
     */
    private var currentIndex = 0
    /**
     * Holds the text colour of the most recently parsed page, since each page overwrites it.
     */
    private var textColor: String? = null
    /**
     * Set to the size of topImagesList after each page, so it ends as the number of pages across
     * all stories and becomes the number of progress segments.
     */
    private var pageCount: Int? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var captionView: TextView? = null
    private var mainImageView: ImageView? = null
    private var topImageView: ImageView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Time in milliseconds of the last ACTION_DOWN, compared on ACTION_UP to tell a hold from a
     * tap.
     */
    var pressTime = 0L
    /**
     * These eight lists are parallel: entry i of each belongs to page i, and the parser adds
     * exactly one entry to each per page, so one index works for texts, bold flags and images.
     */
    private var titles:ArrayList<String> = arrayListOf()
    /**
     * Bold flags are stored as the text form of each text's bold value; only the string "true"
     * selects the bold styling, so the " " padding always gets the medium font.
     */
    private var titleB:ArrayList<String> = arrayListOf()
    private var subTitles:ArrayList<String> = arrayListOf()
    private var subTitleB:ArrayList<String> = arrayListOf()
    private var captions:ArrayList<String> = arrayListOf()
    private var captionB:ArrayList<String> = arrayListOf()
    /**
     * Top image URL of each page in page order; its size after each page also sets pageCount.
     */
    private var topImagesList:ArrayList<String> = arrayListOf()
    private var mainImageList:ArrayList<String> = arrayListOf()


    /**
     * Returns true as soon as the Wi-Fi network, then the mobile network, then the active network
     * reports connected; returns false only when none of the three does or each lookup gives null.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
        val wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (wifiInfo != null && wifiInfo.isConnected) {
            return true
        }
        val mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        if (mobileInfo != null && mobileInfo.isConnected) {
            return true
        }
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * Binds the views, then either loads the stories or, when offline, offers a retry dialog;
     * enqueue returns at once, so the listeners attached further down are in place before any
     * response is handled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stories)
        titleView = findViewById(R.id.tvStories)
        subtitleView = findViewById(R.id.tvStories2)
        captionView = findViewById(R.id.tvStories3)
        mainImageView = findViewById(R.id.ivStories)
        progressBar = findViewById(R.id.progressbar)
        topImageView = findViewById(R.id.ivStoriesTop)
        storiesView = findViewById(R.id.stories)
        titleView?.setTypeface(titleView?.typeface, Typeface.BOLD)

        // prefs.xml is the file the parser later writes colours and image lists into.
        val sharedPreferences: SharedPreferences =
            getSharedPreferences("prefs.xml", MODE_PRIVATE)
        // The "dietData" extra is passed on as the highlight id for the request; if it is missing,
        // loadStories builds no call and nothing loads.
        val dietData = intent.getStringExtra("dietData")
        val networkTitle = getString(R.string.no_connection)
        val networkMessage = getString(R.string.no_internet)
        if(isNetworkAvailable()){
            loadStories(dietData)
        } else {
            // Retry calls loadStories without checking connectivity again; if the device is still
            // offline, the request's onFailure shows a matching dialog again.
            try {
                val alertDialog = AlertDialog.Builder(this).create()
                alertDialog.setTitle(networkTitle)
                alertDialog.setMessage(networkMessage)
                alertDialog.setButton(
                    getString(R.string.retry)
                ) { _, _ ->
                    loadStories(dietData)
                }
                alertDialog.show()
            } catch (e: Exception) {
                // If the dialog cannot be shown, the error is only logged and no load is
                // attempted.
                Log.d("Constants.TAG", "Show Dialog: " + e.message)
            }
        }

        sharedPreferences.getString("textColor", "")
        // Next, previous and complete events from the progress view come back to this activity.
        storiesView?.setStoriesListener(this)

        // If the reverse view is missing, the !! throws and neither overlay gets handlers; if only
        // the skip view is missing, reverse keeps its handlers.
        try {
            val reverse: View = findViewById<View>(R.id.reverse)!!
            reverse.setOnClickListener { v -> reverseStory(v) }
            // The touch listener runs before the click listener, so a press pauses the progress at
            // once, and the touch listener's result on release decides whether the click still
            // fires.
            reverse.setOnTouchListener(onTouchListener)

            val skip: View = findViewById<View>(R.id.skip)!!
            skip.setOnClickListener { v -> skipStory(v) }
            skip.setOnTouchListener(onTouchListener)
        } catch (e: Exception) {
        }

    }

    private fun reverseStory(view: View?) {
        storiesView?.reverse()
    }

    private fun skipStory(view: View?) {
        storiesView?.skip()
    }

    /* HOLD */
    val holdThreshold = 500L
    /**
     * On ACTION_DOWN it records the time and pauses, returning false so the view keeps receiving
     * the gesture. On ACTION_UP it resumes and returns true only for a press longer than
     * holdThreshold, which consumes the release and suppresses the click. Pressed at 1000 and
     * released at 1700 gives 700 > 500, so it counts as a hold and nothing is skipped. Released at
     * 1300 gives 300, so it returns false and the click skips or reverses.
     */
    private val onTouchListener: View.OnTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    pressTime = System.currentTimeMillis()
                    storiesView!!.pause()
                    return false
                }
                MotionEvent.ACTION_UP -> {
                    val now = System.currentTimeMillis()
                    storiesView!!.resume()
                    return holdThreshold < now - pressTime
                }
            }
            return false
        }
    }

    /**
     * Called by the progress view when a segment ends or is skipped; it moves to the next page and
     * redraws texts, images, fonts and colour from the parallel lists at the new index.
     */
    override fun onNext() { //next story
        try {
            // Pre-increment, so the index is raised before the lookup, and every later lookup in
            // this method uses the new value.
            titleView?.text = titles[++currentIndex]
            subtitleView?.text = subTitles[currentIndex]
            captionView?.text = captions[currentIndex]
            // Glide caches both the source and the resized result on disk, shows the CacheUtils
            // placeholder while loading, and skips the crossfade, so pages switch without
            // animation.
            mainImageView?.let {
                Glide.with(this).load(mainImageList[currentIndex])
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(CacheUtils.getPlaceholderImage().placeholderImage)
                    .dontAnimate()
                    .into(it)
            }

            topImageView?.let {
                Glide.with(this).load(topImagesList[currentIndex])
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(CacheUtils.getPlaceholderImage().placeholderImage)
                    .dontAnimate()
                    .into(it)
            }
            // The language is read again on every page change, so sizes follow the current
            // "languageset" value, which defaults to "en".
            val appPreferences: SharedPreferences = getSharedPreferences(packageName, MODE_PRIVATE)
            val currentLanguage = appPreferences.getString("languageset", "en")
            // A line flagged "true" gets googlesans at the larger size and any other line gets
            // googlesans_medium at the smaller one: in English 30 versus 23 sp.
            if(currentLanguage == "en"){
                if(titleB[currentIndex] == "true"){
                    titleView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans)
                    titleView?.textSize = 30f
                }
                else{
                    titleView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans_medium)
                    titleView?.textSize = 23f
                }

                if(subTitleB[currentIndex] == "true"){
                    subtitleView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans)
                    subtitleView?.textSize = 30f
                }
                else{
                    subtitleView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans_medium)
                    subtitleView?.textSize = 23f
                }
                if(captionB[currentIndex] == "true"){
                    captionView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans)
                    captionView?.textSize = 30f
                }
                else{
                    captionView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans_medium)
                    captionView?.textSize = 23f
                }
            }else{
                // Same rule for every language other than "en", with sizes of 28 versus 20 sp.
                if(titleB[currentIndex] == "true"){
                    titleView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans)
                    titleView?.textSize = 28f
                }
                else{
                    titleView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans_medium)
                    titleView?.textSize = 20f
                }

                if(subTitleB[currentIndex] == "true"){
                    subtitleView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans)
                    subtitleView?.textSize = 28f
                }
                else{
                    subtitleView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans_medium)
                    subtitleView?.textSize = 20f
                }
                if(captionB[currentIndex] == "true"){
                    captionView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans)
                    captionView?.textSize = 28f
                }
                else{
                    captionView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans_medium)
                    captionView?.textSize = 20f
                }

            }

            // All three lines use one fixed colour on every page, independent of the textColor
            // parsed from the response.
            titleView?.setTextColor(Color.parseColor("#364e5f"))
            captionView?.setTextColor(Color.parseColor("#364e5f"))
            subtitleView?.setTextColor(Color.parseColor("#364e5f"))
        } catch (e: Exception) {
        }

    }

    /**
     * Called by the progress view on reverse; at page 0 it returns before touching the index, so
     * the index never goes negative.
     */
    override fun onPrev() { //prev story
        try {
            if (currentIndex - 1 < 0) {
                return
            }
            // Pre-decrement, then the same redraw as onNext for the lowered index.
            titleView?.text = titles[--currentIndex]
            subtitleView?.text = subTitles[currentIndex]
            captionView?.text = captions[currentIndex]
            mainImageView?.let {
                Glide.with(this).load(mainImageList[currentIndex])
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(CacheUtils.getPlaceholderImage().placeholderImage)
                    .dontAnimate()
                    .into(it)
            }

            topImageView?.let {
                Glide.with(this).load(topImagesList[currentIndex])
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(CacheUtils.getPlaceholderImage().placeholderImage)
                    .dontAnimate()
                    .into(it)
            }
            // As in onNext, the language is re-read and each line's font and size are picked from
            // its bold flag.
            val appPreferences: SharedPreferences = getSharedPreferences(packageName, MODE_PRIVATE)
            val currentLanguage = appPreferences.getString("languageset", "en")
            if(currentLanguage == "en"){
                if(titleB[currentIndex] == "true"){
                    titleView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans)
                    titleView?.textSize = 30f
                }
                else{
                    titleView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans_medium)
                    titleView?.textSize = 23f
                }

                if(subTitleB[currentIndex] == "true"){
                    subtitleView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans)
                    subtitleView?.textSize = 30f
                }
                else{
                    subtitleView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans_medium)
                    subtitleView?.textSize = 23f
                }
                if(captionB[currentIndex] == "true"){
                    captionView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans)
                    captionView?.textSize = 30f
                }
                else{
                    captionView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans_medium)
                    captionView?.textSize = 23f
                }
            }else{
                if(titleB[currentIndex] == "true"){
                    titleView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans)
                    titleView?.textSize = 28f
                }
                else{
                    titleView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans_medium)
                    titleView?.textSize = 20f
                }

                if(subTitleB[currentIndex] == "true"){
                    subtitleView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans)
                    subtitleView?.textSize = 28f
                }
                else{
                    subtitleView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans_medium)
                    subtitleView?.textSize = 20f
                }
                if(captionB[currentIndex] == "true"){
                    captionView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans)
                    captionView?.textSize = 28f
                }
                else{
                    captionView?.typeface = ResourcesCompat.getFont(this, R.font.googlesans_medium)
                    captionView?.textSize = 20f
                }

            }

            titleView?.setTextColor(Color.parseColor("#364e5f"))
            captionView?.setTextColor(Color.parseColor("#364e5f"))
            subtitleView?.setTextColor(Color.parseColor("#364e5f"))

        } catch (e: Exception) {
        }
    }

    /**
     * Called after the last segment; going back closes the activity.
     */
    override fun onComplete() {
        onBackPressed()
    }

    /**
     * Releases the progress view before the activity is torn down.
     */
    override fun onDestroy() {
        storiesView!!.destroy()
        super.onDestroy()
    }

    /**
     * Shows the progress bar and builds a Retrofit call for the given highlight. On a response it
     * fills the parallel lists and starts the progress view; on failure it offers a retry. The
     * call is null when highlightId is null or the base Retrofit instance is null, and then
     * nothing is sent and the progress bar stays visible.
     */
    private fun loadStories(highlightId: String?) {

        // Root layout whose background is set from the last parsed page's colour once the lists
        // are ready.
        val parent = findViewById<ConstraintLayout>(R.id.parent)
        progressBar?.visibility = View.VISIBLE

        val sharedPreferences: SharedPreferences = getSharedPreferences("prefs.xml",
            MODE_PRIVATE)

        // The app's version code is sent with the request; if the package lookup throws, a fixed
        // fallback string is sent instead.
        val version = try {
            packageManager.getPackageInfo(packageName, 0).versionCode.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            "241"
        }

        // The language comes from the preferences file named after the package, not from
        // prefs.xml; it goes with the request and later picks the font sizes.
        val preferences: SharedPreferences = getSharedPreferences(packageName, MODE_PRIVATE)
        val language = preferences.getString("languageset", "en")

        // The request asks for kind "story" with the package name, language and version, and it is
        // built only when highlightId is not null.
        val call: Call<Base>? =
            highlightId?.let { ConstantsSDK.baseurlRetroBody?.create(ApiInterface::class.java)
                ?.getHighlight(it, "story", packageName, language!!, version) }

        // enqueue sends the request asynchronously and returns at once; the two callback methods
        // below handle the outcome.
        call?.enqueue(object : Callback<Base> {
            override fun onResponse(call: Call<Base>, response: Response<Base>) {
                // Only a successful response adds pages. Stories are walked in order and each
                // story's pages are appended after all earlier pages, so with stories of 3 and 4
                // pages, story 1 fills indices 0 to 2 and story 2 fills 3 to 6.
                if (response.isSuccessful) {
                    val body = response.body()
                    val stories = body?.home?.stories
                    for (i in stories!!.indices) {
                        val pageSize = body!!.home.stories[i].pages.size
                        for (j in 0 until pageSize) {
                            // Background colour and text colour are overwritten on every page,
                            // so the last page processed wins. pageCount follows the flattened
                            // lists, so it ends as the total: stories of 3 and 4 pages give 7.
                            val editor: SharedPreferences.Editor = sharedPreferences.edit()
                            val page = body.home.stories[i].pages[j]
                            page.let {
                                val topImagesItem = it.topImage
                                topImagesList.add(topImagesItem)
                                val mainImageItem = it.mainImage
                                mainImageList.add(mainImageItem)
                                val bgColor = it.backgroundColor
                                textColor = it.textColor
                                Log.d("textColor1", textColor.toString())
                                // Each put is applied at once, and later pages overwrite earlier
                                // ones, so "count" ends as the page count of the last story, not
                                // the total.
                                editor.putString("backgroundColor", bgColor).apply()
                                editor.putString("textColor", textColor).apply()
                                pageCount = topImagesList.size
                                editor.putInt("count", pageSize).apply()
                                val texts = it.texts
                                // A single text fills the title and pads subtitle, caption and
                                // their bold flags with " ", keeping those lists the same length
                                // as the image lists. Two texts pad only the caption, a missing
                                // text is padded too, a page without texts pads all three, and
                                // past three texts only the first three are shown.
                                if (texts.isEmpty()) {
                                    titles.add(" ")
                                    subTitles.add(" ")
                                    captions.add(" ")
                                    titleB.add(" ")
                                    subTitleB.add(" ")
                                    captionB.add(" ")
                                }
                                // A null text becomes " ", so the lists never hold null and the
                                // TextViews always receive a string.
                                if (texts.size == 1) {
                                    val title = texts[0].text
                                    val titleBold = texts[0].bold.toString()
                                    titles.add(title ?: " ")
                                    subTitles.add(" ")
                                    captions.add(" ")
                                    titleB.add(titleBold)
                                    subTitleB.add(" ")
                                    captionB.add(" ")
                                }
                                if (texts.size == 2) {
                                    val title = texts[0].text
                                    val subtitle = texts[1].text
                                    val titleBold = texts[0].bold.toString()
                                    val subtitleBold = texts[1].bold.toString()
                                    if (title != null) {
                                        titles.add(title)
                                    } else {
                                        titles.add(" ")
                                    }
                                    if (subtitle != null) {
                                        subTitles.add(subtitle)
                                    } else {
                                        subTitles.add(" ")
                                    }
                                    captions.add(" ")
                                    titleB.add(titleBold)
                                    subTitleB.add(subtitleBold)
                                    captionB.add(" ")
                                }
                                if (texts.size >= 3) {
                                    val title = texts[0].text
                                    val subtitle = texts[1].text
                                    val caption = texts[2].text
                                    val titleBold = texts[0].bold.toString()
                                    val subtitleBold = texts[1].bold.toString()
                                    val captionBold = texts[2].bold.toString()
                                    if (title != null) {
                                        titles.add(title)
                                    } else {
                                        titles.add(" ")
                                    }
                                    if (subtitle != null) {
                                        subTitles.add(subtitle)
                                    } else {
                                        subTitles.add(" ")
                                    }

                                    if (caption != null) {
                                        captions.add(caption)
                                    } else {
                                        captions.add(" ")
                                    }
                                    titleB.add(titleBold)
                                    subTitleB.add(subtitleBold)
                                    captionB.add(captionBold)


                                    // The image lists gathered so far are written as JSON and read
                                    // straight back; apply updates the in-memory preferences
                                    // immediately, so getString already sees the new value. Every
                                    // page with three or more texts repeats this, so the last such
                                    // page leaves the fullest copy.
                                    val gson = Gson()
                                    val json: String = gson.toJson(mainImageList)
                                    editor.putString("bottomImages", json)
                                    editor.apply()
                                    val json1: String = gson.toJson(topImagesList)
                                    editor.putString("topImages", json1)
                                    editor.apply()
                                    val topImage: String? =
                                        sharedPreferences.getString("topImages", "")
                                    val bottomImage: String? =
                                        sharedPreferences.getString("bottomImages", "")
                                    // TypeToken captures the generic type so Gson rebuilds an
                                    // ArrayList<String> instead of a raw list.
                                    val type: Type = object : TypeToken<ArrayList<String>>() {}.type
                                    topImages = gson.fromJson(topImage, type)
                                    bottomImages = gson.fromJson(bottomImage, type)
                                }
                            }

                        }
                    }
                }
                // This block runs even when the response was not successful. With empty lists,
                // titles[0] throws and the catch skips everything below, including starting the
                // stories, and tells the user that the stories could not be shown.
                try {
                    // Order matters here: texts and images for page 0 are set before the
                    // background colour. If parseColor throws, the first page is already shown,
                    // but the progress view is never given its count or started.
                    progressBar?.visibility = View.GONE
                    Log.d("textColor1", textColor.toString())
                    titleView?.setTextColor(Color.parseColor("#364e5f"))
                    captionView?.setTextColor(Color.parseColor("#364e5f"))
                    subtitleView?.setTextColor(Color.parseColor("#364e5f"))
                    titleView?.text = titles[0]
                    subtitleView?.text = subTitles[0]
                    captionView?.text = captions[0]

                    // Each request into the same ImageView replaces the one before it, so these
                    // loops end with only the last URL's request, which the load of entry 0 below
                    // replaces again.
                    for (i in mainImageList.indices) {
                        mainImageView?.let {
                            Glide.with(applicationContext).load(mainImageList[i]).diskCacheStrategy(DiskCacheStrategy.ALL)
                                .apply(CacheUtils.getPlaceholderImage().placeholderImage).dontAnimate().into(it)
                        }
                    }
                    for (i in topImagesList.indices) {
                        topImageView?.let {
                            Glide.with(applicationContext).load(topImagesList[i]).diskCacheStrategy(DiskCacheStrategy.ALL)
                                .apply(CacheUtils.getPlaceholderImage().placeholderImage).dontAnimate().into(it)
                        }
                    }
                    // The final load of entry 0 is what the first page shows, matching titles[0]
                    // above.
                    mainImageView?.let {
                        Glide.with(applicationContext).load(mainImageList[0]).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .apply(CacheUtils.getPlaceholderImage().placeholderImage).dontAnimate().into(it)
                    }
                    topImageView?.let {
                        Glide.with(applicationContext).load(topImagesList[0]).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .apply(CacheUtils.getPlaceholderImage().placeholderImage).dontAnimate().into(it)
                    }
                    val backgroundColor = sharedPreferences.getString("backgroundColor", "")
                    // parseColor throws on the empty default or a malformed value, which sends
                    // control to the catch below.
                    parent?.setBackgroundColor(Color.parseColor(backgroundColor))
                    val count = pageCount
                    // One segment per flattened page, 5000 ms each, starting at segment 0 so the
                    // progress position lines up with currentIndex, which is still 0.
                    count?.let { storiesView?.setStoriesCount(it) }
                    storiesView?.setStoryDuration(5000L)
                    storiesView?.startStories(0)

                    // Fonts for page 0 follow the same bold-flag rule as onNext; the non-English
                    // branch reads currentIndex, which is 0 on a first load.
                    if(language == "en"){
                        if(titleB[0] == "true"){
                            titleView?.typeface = ResourcesCompat.getFont(applicationContext, R.font.googlesans)
                            titleView?.textSize = 30f
                        }
                        else{
                            titleView?.typeface = ResourcesCompat.getFont(applicationContext, R.font.googlesans_medium)
                            titleView?.textSize = 23f
                        }

                        if(subTitleB[0] == "true"){
                            subtitleView?.typeface = ResourcesCompat.getFont(applicationContext, R.font.googlesans)
                            subtitleView?.textSize = 30f
                        }
                        else{
                            subtitleView?.typeface = ResourcesCompat.getFont(applicationContext, R.font.googlesans_medium)
                            subtitleView?.textSize = 23f
                        }
                        if(captionB[0] == "true"){
                            captionView?.typeface = ResourcesCompat.getFont(applicationContext, R.font.googlesans)
                            captionView?.textSize = 30f
                        }
                        else{
                            captionView?.typeface = ResourcesCompat.getFont(applicationContext, R.font.googlesans_medium)
                            captionView?.textSize = 23f
                        }
                    }else{
                        if(titleB[currentIndex] == "true"){
                            titleView?.typeface = ResourcesCompat.getFont(applicationContext, R.font.googlesans)
                            titleView?.textSize = 28f
                        }
                        else{
                            titleView?.typeface = ResourcesCompat.getFont(applicationContext, R.font.googlesans_medium)
                            titleView?.textSize = 20f
                        }

                        if(subTitleB[currentIndex] == "true"){
                            subtitleView?.typeface = ResourcesCompat.getFont(applicationContext, R.font.googlesans)
                            subtitleView?.textSize = 28f
                        }
                        else{
                            subtitleView?.typeface = ResourcesCompat.getFont(applicationContext, R.font.googlesans_medium)
                            subtitleView?.textSize = 20f
                        }
                        if(captionB[currentIndex] == "true"){
                            captionView?.typeface = ResourcesCompat.getFont(applicationContext, R.font.googlesans)
                            captionView?.textSize = 28f
                        }
                        else{
                            captionView?.typeface = ResourcesCompat.getFont(applicationContext, R.font.googlesans_medium)
                            captionView?.textSize = 20f
                        }

                    }
                } catch (e: Exception) {
                    // The activity is named explicitly because this code runs inside the anonymous
                    // callback object.
                    Toast.makeText(this@StoriesActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                }
            }

            // A network failure hides the progress bar and offers the retry dialog.
            override fun onFailure(call: Call<Base>, t: Throwable) {
                // The message is logged, and the dialog reuses the title and text resources of the
                // offline dialog in onCreate.
                Log.d("TAG", t.message.toString())
                progressBar?.visibility = View.GONE
                // Retry sends the same highlight id again; a failure adds nothing to the lists, so
                // the next response is parsed into them as they stand.
                AlertDialog.Builder(this@StoriesActivity).setTitle(R.string.no_connection).setMessage(R.string.no_internet)
                    .setPositiveButton(R.string.retry) { _, _ -> loadStories(highlightId) }.show()
            }
        })
    }

}
