/*
 * Shows a horizontally swiping list of dish photos with their original and translated names,
 * opened at a chosen dish. onCreateView inflates the layout, then initViews sets up the
 * RecyclerView with a banner layout manager and snap helper. After that, bindArguments reads the
 * dish list, target language and start position from the fragment arguments, installs the adapter
 * and scrolls. Speech playback for each item is delegated to the hosting JoviDishListActivity, and
 * it is stopped when the fragment pauses.
 */
package com.vivo.scanner.translate

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.vivo.camerascan.translate.info.DishInfo
import com.vivo.scanner.R
import com.vivo.scanner.translate.banner.BannerLayoutManager
import com.vivo.scanner.translate.banner.BannerSnapHelper
import com.vivo.scanner.util.DataCollector
import com.vivo.scanner.util.DisplayUtil
import com.vivo.scanner.util.ReportParams
import com.vivo.scanner.util.ScreenUtils

class DishPicFragment : Fragment(), View.OnClickListener {
    private lateinit var activity: JoviDishListActivity
    private var recyclerView: RecyclerView? = null

    private var dishes: ArrayList<DishInfo>? = null
    private var targetLanguage: String = ""

    private var viewCache: HashMap<*, *>? = null

    /**
     * Scale bounds handed to BannerLayoutManager in initViews.
     */
    private val maxScale = 1.25f
    private val minScale = 1.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent leaves the view without layout params, so full-size params
        // are set on the next line.
        val view = inflater.inflate(R.layout.jovi_view_dish_pic_layout, null)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // initViews must run first, because bindArguments sets the adapter on recyclerView and
        // scrolls it.
        initViews(view)
        bindArguments()
        return view
    }

    override fun onPause() {
        super.onPause()
        // Stops any speech started from a speaker button once the fragment leaves the foreground.
        activity.stopSpeech()
    }

    private fun initViews(v: View) {
        // The cast throws if the host is any other activity; the stored reference is later used by
        // onPause, onClick and the view holders.
        activity = getActivity() as JoviDishListActivity
        activity.window.statusBarColor = resources.getColor(R.color.dark_half)
        recyclerView = v.findViewById(R.id.dish_recyclerview) as RecyclerView?
        val layoutManager = BannerLayoutManager(context!!, 0)
        // Item spacing of 50dp, converted to pixels.
        layoutManager.setItemSpace(ScreenUtils.dp2px(context, 50f))
        layoutManager.setMaxScale(maxScale)
        layoutManager.setMinScale(minScale)
        recyclerView!!.layoutManager = layoutManager
        val snapHelper = BannerSnapHelper()
        snapHelper.setRecyclerView(recyclerView)
        val closeBtn = v.findViewById(R.id.dish_close) as ImageView
        closeBtn.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.dish_close) {
            // Reports the close tap before leaving; typeParam receives the inverse of
            // isFromCamera.
            DataCollector.getInstance().traceEvent("002|004|01|039", ReportParams.fromParam(),
                    ReportParams.pageScanParam("13-4"), ReportParams.typeParam(!activity.isFromCamera),
                    ReportParams.contentParam("botton_name=取消"))
            getActivity()!!.onBackPressed()
        }
    }

    fun bindArguments() {
        val bundle = arguments
        // The arguments must carry dishList and targetLan; if either is missing, the cast or the
        // non-null assertion throws.
        dishes = bundle?.getSerializable("dishList") as ArrayList<DishInfo>
        targetLanguage = bundle!!.getString("targetLan")!!
        // The adapter is attached only after dishes is assigned, because getItemCount dereferences
        // it.
        recyclerView?.adapter = DishPicAdapter()
        var position = bundle.getInt("position", 0)
        // Unless flagged as a list index, the position refers to the dish's own position value
        if (!bundle.getBoolean("isRealPosition", false)) {
            // For example, asking for position 7 among dishes whose position fields are 5, 7 and 9
            // gives list index 1, while a value with no match gives -1.
            position = indexOfDish(dishes!!, position)
        }

        // With -1 no scroll happens, so the list stays at its first item.
        if (RecyclerView.NO_POSITION != position) recyclerView?.scrollToPosition(position)
    }

    /**
     * Linear scan that returns the first matching index; for an empty list the range 0..-1 is
     * empty and the result is -1.
     */
    private fun indexOfDish(list:MutableList<DishInfo>, position:Int):Int {
        for (i in 0.rangeTo(list.size-1))
        {
            if (list[i].position == position)
                return i
        }
        return -1
    }


    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    inner class DishPicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val picImage: ImageView = itemView.findViewById(R.id.jovi_dish_pic) as ImageView

        val oriText: TextView = itemView.findViewById(R.id.jovi_dish_ori) as TextView

        val transText: TextView = itemView.findViewById(R.id.jovi_dish_trans) as TextView

        val speakerButton: ImageView = itemView.findViewById(R.id.jovi_dish_speaker) as ImageView

        init {
            DisplayUtil.setViewNightMode(picImage, 0)

            speakerButton.setOnClickListener {
                // The adapter position is read at click time rather than bind time, so a recycled
                // holder reports the item it currently shows.
                activity.toggleSpeech(speakerButton, oriText.text.toString(), adapterPosition)
            }
        }
    }

    inner class DishPicAdapter : RecyclerView.Adapter<DishPicViewHolder>() {
        override fun getItemCount(): Int {
            return dishes!!.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DishPicViewHolder {
            val v = View.inflate(this@DishPicFragment.getActivity(), R.layout.jovi_view_dish_pic_item, null)
            return DishPicViewHolder(v)
        }

        override fun onBindViewHolder(holder: DishPicViewHolder, position: Int) {
            val dishInfo = dishes!![position]
            // The same drawable serves as placeholder and error image; the decoded resource is
            // cached on disk while the memory cache is skipped.
            val options = RequestOptions().placeholder(R.drawable.big_load_error)
                    .error(R.drawable.big_load_error)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(true)
            // Tying Glide to the fragment scopes the request to the fragment's lifecycle.
            Glide.with(this@DishPicFragment).load(dishInfo.url).apply(options).into(holder.picImage)
            holder.oriText.text = dishInfo.oriName

            holder.transText.text = dishInfo.transName
            // A holder reused for another dish starts from the still speaker frame.
            if (holder.speakerButton.tag != position) {
                (holder.speakerButton.drawable as? AnimationDrawable)?.stop()
                holder.speakerButton.setImageResource(R.drawable.ai_scan_read_frame_3)
                holder.speakerButton.tag = position
            }
        }
    }
}
