/*
 * Binds a list of RouteModel entries to inflated route cards in a RecyclerView and forwards card
 * taps to a ClickListener. The owner supplies data through setDataList. onCreateViewHolder
 * captures the parent's Context and builds an UnlockedRoutesRepo. The inner ItemViewHolder then
 * reads both when bind fills one route's photo, name, duration, distance, thumb rating and lock
 * status.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemsRepo
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedRoutesRepo
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.LockableItemLockStatusDisplayer
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyTime
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils

import timber.log.Timber

class NewRouteListAdapter(private val listener: ClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setDataList is called. getItemCount and onBindViewHolder dereference it with !!,
     * so a list must be set before the RecyclerView asks for items.
     */
    private var dataList: List<RouteModel>? = null
    /**
     * One PrettyTime instance formats the durations for every card.
     */
    private val prettyTime = PrettyTime()

    /**
     * Both lateinit fields are set in onCreateViewHolder and read by ItemViewHolder.bind, which
     * RecyclerView only calls on holders it has already created, so they are initialised by then.
     */
    lateinit var context: Context

    lateinit var unlockedRoutes: UnlockedItemsRepo

    /**
     * Only swaps the reference and sends no change notification to the RecyclerView.
     */
    fun setDataList(dataList:List<RouteModel>?) {
        this.dataList = dataList
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        // Reassigned on every new holder, and all holders read the latest instance through the
        // inner class.
        unlockedRoutes = UnlockedRoutesRepo(context)

        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.route_list_card, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns an ItemViewHolder for every view type.
        val model = dataList!![position]
        (holder as ItemViewHolder).bind(model)

    }

    override fun getItemCount(): Int {
        return dataList!!.size
    }

    /**
     * Inner so that bind can reach the adapter's context, prettyTime, unlockedRoutes and listener,
     * while the view lookups below run once per holder rather than once per bind.
     */
    inner class ItemViewHolder(val cardView: View) : RecyclerView.ViewHolder(cardView) {

        private val xml_details_block = itemView.findViewById<LinearLayout>(R.id.route_details)
        private val xml_image = itemView.findViewById<ImageView>(R.id.audio_guide_image)
        private val xml_thumb_icon = itemView.findViewById<ImageView>(R.id.thumb_icon)
        private val xml_name = itemView.findViewById<TextView>(R.id.audio_guide_text)
        private val xml_distance_text = itemView.findViewById<TextView>(R.id.distance_label)
        private val xml_duration_label = itemView.findViewById<TextView>(R.id.duration_label)
        private val xml_distance_block = itemView.findViewById<LinearLayout>(R.id.distance_block)
        private val xml_duration_block = itemView.findViewById<LinearLayout>(R.id.duration_block)
        private val xml_thumb_block = itemView.findViewById<LinearLayout>(R.id.thumb_block)
        private val xml_travelType_icon = itemView.findViewById<AppCompatImageView>(R.id.travel_type_icon)
        private val xml_thumb_label = itemView.findViewById<TextView>(R.id.thumb_label)

        private val routeUnlockedStatusText = itemView.findViewById<TextView>(R.id.unlockedStatusText)
        private val routeUnlockedStatusIcon = itemView.findViewById<ImageView>(R.id.unlockedStatusIcon)

        fun bind(route: RouteModel) {
            Timber.d("bind ${route.id}  ${route.name}")
            // The listener is set again on each bind, so a recycled card reports the route it now
            // shows.
            cardView.setOnClickListener { listener.onRouteClick(route) }

            // Loads the first photo's anyUrl, or the no_photo drawable when the list is null or
            // empty, so the image is replaced on every bind.
            if(route.photosMedia != null && route.photosMedia.isNotEmpty()) {
                Glide
                        .with(context)
                        .load(route.photosMedia[0].anyUrl)
                        .into(xml_image)
            }
            else {
                Glide
                        .with(context)
                        .load(R.drawable.no_photo)
                        .into(xml_image)

            }

            xml_name.text = route.name


            // Each block sets visibility in both branches, so a recycled card hidden for one
            // route shows again for the next.
            if(route.duration > 0) {
                xml_duration_block.visibility = View.VISIBLE
                xml_duration_label.text = prettyTime.getDurationString(route.duration)
            } else
                xml_duration_block.visibility = View.GONE

            if(route.distance > 0) {
                xml_distance_block.visibility = View.VISIBLE
                xml_distance_text.text = Utils.formatDistance(route.distance)
                xml_travelType_icon.setImageResource(Utils.getTravelTypeDrawableId(route.travelType))
            } else
                xml_distance_block.visibility = View.GONE

            // Null and 0 both hide the block; otherwise the signed value is shown, so 5 gives "5"
            // with the like icon and -3 gives "-3" with the dislike icon.
            if(route.thumbRate != null && route.thumbRate != 0) {
                xml_thumb_block.visibility = View.VISIBLE
                xml_thumb_label.text = route.thumbRate.toString()
                if(route.thumbRate > 0)
                    xml_thumb_icon.setImageResource(R.drawable.like)
                else
                    xml_thumb_icon.setImageResource(R.drawable.dislike)
            } else {
                xml_thumb_block.visibility = View.GONE
            }

            // A new displayer is built on each bind and sets the lock text and icon from the
            // unlocked-routes repo.
            LockableItemLockStatusDisplayer(routeUnlockedStatusText, routeUnlockedStatusIcon, unlockedRoutes).display(route)

        }



    }

    /**
     * Implemented by the owner and passed to the constructor, it receives the RouteModel of the
     * tapped card.
     */
    interface ClickListener {

        fun onRouteClick(route: RouteModel)

    }
}
