/*
 * Shows a paged list of timeline items from the server, filtered by a segmented control for all,
 * notifications or news. Checking a segment resets the page, the flags and the list, bumps
 * segmentGeneration and loads page 1. Reaching the end of the list loads the next page while the
 * server reports there is one. Replies tagged with an older generation are dropped, so a slow
 * reply from a previous segment cannot mix into the new list. Tapping an item with a URL opens it
 * in a web view titled by its type.
 */
package io.calrerex.messenger.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import info.hoang8f.android.segmented.SegmentedGroup
import io.calrerex.messenger.R
import io.calrerex.messenger.adapters.TimeLinesAdapter
import io.calrerex.messenger.models.GetTimeLineRequest.GetTimeLineData
import io.calrerex.messenger.views.ToastUtils
import listeners.EndListener
import listeners.ItemClickListener
import app.network.WalletApiClient
import resources.ViewIds

class TimeLinesActivity : BaseActivity(), ItemClickListener, EndListener,
    RadioGroup.OnCheckedChangeListener {
    companion object {
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, TimeLinesActivity::class.java)
            return intent
        }
    }

    /**
     * Set from each reply; endList loads more only while this is true.
     */
    var isExistNextPage = false
    var isRequestEnd = false
    var context: Context = this
    var list: ArrayList<GetTimeLineData> = ArrayList()
    /**
     * Starts at 1, is reset to 1 on each segment change, and is incremented by endList before each
     * further request.
     */
    var currentPage = 1
    var currentType = ""
    var type_all = "all"
    var type_notifications = "notifications"
    var type_news = "news"
    /**
     * Incremented on every segment change; getTimeLines compares it with the value it captured
     * when its request began.
     */
    private var segmentGeneration = 0

    /**
     * Each response for the current segment is appended to the list. isRequestEnd stays false while a request is in
     * flight, which stops endList from issuing overlapping page loads.
     */
    private fun getTimeLines(page: Int, type: String) {
        currentType = type;
        isRequestEnd = false;
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE;
        // Example: a news request captures 3. If the user then checks another segment, the counter
        // becomes 4, and the news reply returns early without touching the list, the flags or the
        // spinner.
        val requestGeneration = segmentGeneration
        WalletApiClient.getInstance(context).getDeviceNotifications(page, { isSuccess, resultData, errorMessage, isExistNextPage ->
            if (requestGeneration != segmentGeneration) return@getDeviceNotifications
            findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE;
            isRequestEnd = true;
            this.isExistNextPage = isExistNextPage;
            if (isSuccess) {
                // resultData is asserted non-null on success. An empty first page leaves the list
                // empty, which shows the empty-list text.
                list.addAll(resultData!!);
                if (list.size == 0) {
                    findViewById<TextView>(ViewIds.tvEmptyList)?.visibility = View.VISIBLE;
                } else {
                    findViewById<TextView>(ViewIds.tvEmptyList)?.visibility = View.GONE;
                }
                // The adapter holds this same list object, so notifying it is enough to show the
                // appended items.
                findViewById<RecyclerView>(ViewIds.recyclerView).adapter?.notifyDataSetChanged();
            } else {
                ToastUtils.showToast(context, errorMessage);
            }
        }, type);
    }

    private fun setup() {
        if (Build.VERSION.SDK_INT >= 23) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        /** set Toolbar */
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)

        /**
         ** setup adapter and recyclerView
         **/
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager =
            LinearLayoutManager(context)
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter =
            TimeLinesAdapter(context, list, this, this);

        /** init segmentControll */
        findViewById<SegmentedGroup>(ViewIds.segmentedGroup).setOnCheckedChangeListener(this)
        // The listener is set first, so checking the default button, if that changes the checked
        // state, triggers onCheckedChanged and the first load.
        findViewById<RadioButton>(ViewIds.rbDefault).isChecked = true;
    }

    /**
     *  load the next page when the end of the list is reached
     * **/
    override fun endList() {
        // Example: page 2 returns with more pages, so isRequestEnd is true and currentPage becomes
        // 3 for the next request. While page 3 is in flight, further calls are ignored.
        if (isRequestEnd && isExistNextPage) {
            getTimeLines(++currentPage, currentType)
        }
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        /**
         * ~~~~~~~~~~~~~~~~    call new Request    ~~~~~~~~~~~~~~~~
         */
        currentPage = 1;
        isRequestEnd = false;
        isExistNextPage = false;
        segmentGeneration++
        list.clear();
        // An id outside these three buttons clears the list without loading anything.
        when (checkedId) {
            R.id.rb_all -> {
                getTimeLines(currentPage, type_all);
            }
            R.id.rb_notification -> {
                getTimeLines(currentPage, type_notifications);
            }
            R.id.rb_news -> {
                getTimeLines(currentPage, type_news);
            }
        }
    }

    /**
     * recyclerView onCLickListener
     *
     *  **/
    override fun onClicked(position: Int) {
        val item = list[position];
        // Items without a URL, or with a type other than news or notifications, do nothing when
        // tapped.
        if (item.getUrl() != null && item.getUrl().length > 0) {
            if (item.getType() == "news") {
                startActivity(
                    WebViewActivity.newIntent(
                        this,
                        getString(R.string.news),
                        item.getUrl()
                    )
                );
            } else if (item.getType() == "notifications") {
                startActivity(
                    WebViewActivity.newIntent(
                        this,
                        getString(R.string.notifications),
                        item.getUrl()
                    )
                );
            }
        }
    }


    /**
     * life cycle
     **/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /** SetView */
        setContentView(R.layout.activity_timelines)
        /** call Function to set other setup */
        setup()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow acts like the back button.
        onBackPressed()
        return true
    }

}
