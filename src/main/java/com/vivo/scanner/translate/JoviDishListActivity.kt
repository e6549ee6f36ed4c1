/*
 * Shows a two-column grid of dishes passed in through the launching intent, opens a full-picture
 * fragment for a tapped dish, and reads a dish's original name aloud in the target language.
 * setupViews must run first, because it creates the player and the audio-focus request. The
 * adapter's speaker taps and the SpeechListener callbacks use both of them later. Playback state
 * lives in isPlaying and playingPosition: toggleSpeech reads them and the listener callbacks write
 * them. Each speaker view's tag holds its bound row, so a callback from an earlier clip animates a
 * view only while it still shows that row.
 */
package com.vivo.scanner.translate

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.evrovan.transonline.online.play.PlayError
import com.evrovan.transonline.online.play.PlayListener
import com.evrovan.transonline.online.play.PlayManager
import com.evrovan.transonline.online.play.mp3.AudioBean
import com.vivo.camerascan.translate.info.DishInfo
import com.vivo.scanner.R
import com.vivo.scanner.util.DataCollector
import com.vivo.scanner.util.DisplayUtil
import com.vivo.scanner.util.Logger
import com.vivo.scanner.util.ReportParams
import com.vivo.scanner.util.ScreenUtils
import java.lang.ref.WeakReference
import java.net.URLEncoder

class JoviDishListActivity : FragmentActivity() {

    companion object {
        /**
         * A getter that returns TAG, used as the log tag in the focus listener.
         */
        private val logTag : String
            get() = TAG

        private const val TAG = "JoviDishListActivity"
    }

    private var player: PlayManager? = null
    /**
     * Set true on loading, start and resume, and false on pause, stop, failure and completion.
     * toggleSpeech reads it together with playingPosition to decide whether a tap stops the
     * current clip.
     */
    private var isPlaying = false
    /**
     * Read from the from_camera extra, defaulting to false. Its negation goes into every reported
     * event's type parameter.
     */
    var isFromCamera = false // 是否从相机进入
        private set
    private var audioManager: AudioManager? = null
    /**
     * Assigned only in setupViews; the SpeechListener callbacks that request or abandon focus
     * depend on it already being set.
     */
    private lateinit var audioFocusRequest: AudioFocusRequest
    private var targetLanguage = ""
    private val dishPicFragmentTag = "DishPicDialogFragment"
    /**
     * -1 means no clip. toggleSpeech sets it to the tapped row, and stop, failure and completion
     * reset it to -1.
     */
    private var playingPosition: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.jovi_dish_list_activity)
        setupViews()
    }

    private fun setupViews() {
        player = PlayManager()
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()
        // Asks for transient focus and allows delayed gain. The listener stops speech on either
        // kind of loss and only logs a regain.
        audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(audioAttributes)
            .setAcceptsDelayedFocusGain(true)
            .setOnAudioFocusChangeListener(AudioFocusListener())
            .build()
        findViewById<ImageView>(R.id.back_btn).apply {
            setOnClickListener {
                finish()
            }
        }

        findViewById<RecyclerView>(R.id.jovi_dish_list).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.jovi_dish_list).addItemDecoration(SpacingDecoration())
        // Both extras are required. A missing dishList fails the cast and a missing targetLan
        // fails the !! check, so onCreate throws.
        val dishList = intent.getSerializableExtra("dishList") as ArrayList<DishInfo>
        targetLanguage = intent.getStringExtra("targetLan")!!
        findViewById<RecyclerView>(R.id.jovi_dish_list).adapter = DishAdapter(dishList)
        isFromCamera = intent.getBooleanExtra("from_camera", false)
        // Reports the screen opening.
        DataCollector.getInstance().traceEvent("022|001|28|039",
            ReportParams.fromParam(), ReportParams.typeParam(!isFromCamera),
            ReportParams.rtNdParam("7-3"))
    }

    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager
        val dishPicFragment = fragmentManager.findFragmentByTag(dishPicFragmentTag)
        // While the picture fragment is shown, back removes it and resets the status bar to white
        // instead of closing. Otherwise the activity finishes.
        if (dishPicFragment != null) {
            fragmentManager.beginTransaction().remove(dishPicFragment).commitAllowingStateLoss()
            window.statusBarColor = getColor(R.color.white)
        } else {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback stops whenever the activity is paused.
        player?.stopPlay()
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.stopPlay()
        player?.releasePlay()
        // After this, every player?. call, including a late stopSpeech from the focus listener,
        // does nothing.
        player = null
    }

    override fun onNewIntent(intent: Intent?) {}

    private inner class AudioFocusListener : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_LOSS -> {
                    Logger.info(logTag, "AUDIOFOCUS_LOSS")
                    stopSpeech()
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    Logger.info(logTag, "AUDIOFOCUS_LOSS_TRANSIENT")
                    stopSpeech()
                }
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> {
                    Logger.info(logTag, "AUDIOFOCUS_GAIN_TRANSIENT")
                }
            }
        }
    }

    inner class DishAdapter(private val dishList: ArrayList<DishInfo>) : RecyclerView.Adapter<DishAdapter.DishViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DishViewHolder {
            val dishPicView = View.inflate(this@JoviDishListActivity, R.layout.jovi_view_dish_list_pic_item, null)
            return DishViewHolder(dishPicView)
        }

        override fun getItemCount(): Int {
            return dishList.size
        }

        override fun onBindViewHolder(holder: DishViewHolder, position: Int) {
            val dishInfo = dishList[position]
            // The same drawable serves as placeholder and error image. The decoded resource is
            // kept in the disk cache, but the memory cache is skipped.
            val requestOptions = RequestOptions()
                .placeholder(R.drawable.big_load_error)
                .error(R.drawable.big_load_error)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true)
            Glide.with(this@JoviDishListActivity)
                .load(dishInfo.url)
                .apply(requestOptions)
                .into(holder.picView)
            holder.oriText.text = dishInfo.oriName
            holder.transText.text = dishInfo.transName
            // A holder reused for another dish starts from the still speaker frame.
            if (holder.speakerIcon.tag != position) {
                (holder.speakerIcon.drawable as? AnimationDrawable)?.stop()
                holder.speakerIcon.setImageDrawable(getDrawable(R.drawable.ai_scan_read_frame_3))
                // Tagging the view with its position lets SpeechListener tell whether the view
                // still shows the row its clip started for.
                holder.speakerIcon.tag = position
            }
        }

        inner class DishViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val picView: ImageView = view.findViewById(R.id.jovi_dish_pic)
            val oriText: TextView = view.findViewById(R.id.jovi_dish_ori)
            val transText: TextView = view.findViewById(R.id.jovi_dish_trans)
            val speakerIcon: ImageView = view.findViewById(R.id.jovi_dish_speaker)

            init {
                DisplayUtil.setViewNightMode(picView, 0)
                // A card tap opens DishPicFragment in dish_root with the whole list, the language
                // and the tapped adapterPosition. It uses the tag that onBackPressed looks for.
                itemView.setOnClickListener {
                    DataCollector.getInstance().traceEvent("002|004|01|039",
                        ReportParams.fromParam(), ReportParams.pageScanParam("13-4"),
                        ReportParams.typeParam(!isFromCamera),
                        ReportParams.contentParam("botton_name=\u83dc\u5355\u53c2\u8003\u5361\u7247"))
                    val bundle = Bundle()
                    bundle.putSerializable("dishList", dishList)
                    bundle.putString("targetLan", targetLanguage)
                    bundle.putInt("position", adapterPosition)
                    bundle.putBoolean("isRealPosition", true)
                    val dishFragment = DishPicFragment()
                    dishFragment.arguments = bundle
                    supportFragmentManager.beginTransaction().replace(R.id.dish_root, dishFragment, dishPicFragmentTag).commitAllowingStateLoss()
                }

                speakerIcon.setOnClickListener {
                    // Passes the shown original name and the current row; toggleSpeech decides
                    // whether this tap starts or stops speech.
                    toggleSpeech(speakerIcon, oriText.text.toString(), adapterPosition)
                }
            }
        }
    }

    /**
     * If row 4 is playing and row 4's speaker is tapped, only stopSpeech runs. Tapping row 2
     * instead stops row 4, starts row 2 and reports the tap. The content is URL-encoded before it
     * goes to startPlay with targetLanguage.
     */
    fun toggleSpeech(speaker: ImageView, content: String, position: Int) {
        if (isPlaying && playingPosition == position) {
            stopSpeech()
        } else {
            stopSpeech()
            val encodeContent = URLEncoder.encode(content)
            player?.startPlay(3, encodeContent, targetLanguage, SpeechListener(speaker))
            playingPosition = position
            DataCollector.getInstance().traceEvent("002|004|01|039",
                ReportParams.fromParam(), ReportParams.pageScanParam("13-4"),
                ReportParams.typeParam(!isFromCamera), ReportParams.contentParam("botton_name=\u6717\u8bfb"))
        }
    }

    /**
     * Leaves isPlaying, playingPosition and the icon untouched; those change only in
     * SpeechListener callbacks.
     */
    fun stopSpeech() {
        player?.stopPlay()
    }

    inner class SpeechListener(speaker: ImageView): PlayListener {

        /**
         * The weak reference lets the view be collected while a clip is pending, after which
         * speaker() returns null.
         */
        private val speakerRef: WeakReference<ImageView> = WeakReference(speaker)

        // The row the speaker view was bound to when this clip started.
        private val boundTag: Any? = speaker.tag

        /**
         * Returns the view only while its tag still equals boundTag. If the holder was rebound
         * from row 3 to row 9, callbacks for the row-3 clip leave row 9's icon alone.
         */
        private fun speaker(): ImageView? = speakerRef.get()?.takeIf { it.tag == boundTag }

        override fun onStart(audioBean: AudioBean) {
            updateSpeakerState(true)
        }

        override fun onFailed(audioBean: AudioBean, error: PlayError) {
            // Clearing the position means the next tap on this row starts a new clip instead of
            // stopping.
            playingPosition = -1
            updateSpeakerState(false)
        }

        override fun onComplete(audioBean: AudioBean) {
            playingPosition = -1
            updateSpeakerState(false)
        }

        override fun onLoading(audioBean: AudioBean) {
            // Loading already counts as playing for toggleSpeech, before onStart changes the icon.
            isPlaying = true
        }

        override fun onStop(audioBean: AudioBean) {
            playingPosition = -1
            updateSpeakerState(false)
        }

        override fun onResume(audioBean: AudioBean) {
            updateSpeakerState(true)
        }

        override fun onPause(audioBean: AudioBean) {
            // Pausing clears isPlaying but keeps playingPosition.
            updateSpeakerState(false)
        }

        /**
         * When true, swaps in the animated drawable, starts it and requests focus. When false,
         * stops any running animation, restores the still frame and abandons focus.
         */
        private fun updateSpeakerState(playSpeaker: Boolean) {
            isPlaying = playSpeaker
            if (isPlaying) {
                speaker()?.setImageDrawable(getDrawable(R.drawable.ai_scan_read_anim))
                (speaker()?.drawable as? AnimationDrawable)?.start()
                audioManager?.requestAudioFocus(audioFocusRequest)
            } else {
                if (speaker()?.drawable != null
                        && speaker()?.drawable is AnimationDrawable) {
                    (speaker()?.drawable as? AnimationDrawable)?.stop()
                }
                speaker()?.setImageDrawable(getDrawable(R.drawable.ai_scan_read_frame_3))
                audioManager?.abandonAudioFocusRequest(audioFocusRequest)
            }
        }
    }

    inner class SpacingDecoration : RecyclerView.ItemDecoration() {
        /**
         * Each card gets 6dp on both sides and 12dp on top with no bottom offset. Two adjacent
         * columns therefore sit 12dp apart, and the outer cards sit 6dp from the list edges.
         */
        private val horizontalSpacing = ScreenUtils.dp2px(this@JoviDishListActivity, 6F)
        private val verticalSpacing = ScreenUtils.dp2px(this@JoviDishListActivity, 12F)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // The super call's result is overwritten, so only these four values apply.
            outRect.set(horizontalSpacing, verticalSpacing, horizontalSpacing, 0)
        }
    }
}
