/*
 * Shows the statistics of one category as a list and offers a settings dialog for the refresh rate
 * and for exporting. onCreate gets the view model and passes it the category from the fragment
 * arguments. onCreateView inflates the layout and attaches the adapter, and onViewCreated wires
 * the settings button and starts observing view data and title. Each view data update resubmits
 * the list, refreshes any open dialog and updates the empty state. onResume and onPause start and
 * stop the view model, and onPause also cancels the delayed empty-state check.
 */
package com.qualcomm.qti.gaiaclient.ui.settings.statistics.category

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.slider.Slider
import com.cylevia.moondrop.moondrop_app.R
import com.qualcomm.qti.gaiaclient.ui.MainActivity
import common.StatisticsState
import databinding.DialogStatisticsBinding
import databinding.FragmentStatisticsBinding
import utils.FileUtils
import java.io.File

class StatisticsStatisticsFragment : BaseStatisticsFragment() {
    private var viewModel: StatisticsViewModel? = null
    private var binding: FragmentStatisticsBinding? = null
    private var adapter: StatisticsAdapter? = null
    private var dialogBinding: DialogStatisticsBinding? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Registered when the fragment is constructed, because registerForActivityResult must be
     * called before the fragment is created; the share result is ignored.
     */
    private val shareLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ -> }

    private fun createDialogBinding(): DialogStatisticsBinding {
        val inflater = LayoutInflater.from(context)
        val binding = DialogStatisticsBinding.inflate(inflater)
        // Sets the slider bounds to 500 and 10000.
        binding.valueRange = ValueRange(500.0f, 10000.0f)
        binding.slider.setLabelFormatter { value ->
            getString(
                R.string.statistic_refresh_rate_value, RefreshRateValue(value).format()
            )
        }
        binding.slider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {}
            // The rate is sent only when the touch is released, so intermediate drag values are
            // not pushed; toLong truncates, so 2500.7 becomes 2500.
            override fun onStopTrackingTouch(slider: Slider) {
                viewModel?.setRefreshRate(slider.value.toLong())
                syncDialog()
            }
        })
        binding.button.setOnClickListener {
            val vm = viewModel ?: return@setOnClickListener
            // The button toggles between two jobs: once an export is ready it shares the file,
            // otherwise it requests one. If exportFile returns null, nothing is shared. The
            // syncDialog call afterwards updates the button's activated state.
            if (vm.isExportReady()) {
                val file = vm.exportFile()
                if (file != null) {
                    startShare(file)
                }
            } else {
                vm.requestExport()
            }
            syncDialog()
        }
        return binding
    }

    private fun showSettingsDialog() {
        val ctx = context ?: return
        val binding = createDialogBinding()
        // Kept so that syncDialog, and through it each view data update, can refresh the open
        // dialog; the dismiss listener clears it.
        dialogBinding = binding
        syncDialog()

        val builder =
            AlertDialog.Builder(ctx).setTitle(R.string.statistic_category_settings).setView(binding.root).setCancelable(true)
                .setOnDismissListener { dialogBinding = null }
        val dialog: Dialog = builder.create()
        dialog.create()
        dialog.show()
    }

    private fun showEmptyState(isEmpty: Boolean) {
        // Skips rebuilding the state when emptiness has not changed; while state is null the
        // comparison is false, so the first call always sets it.
        if (requireBinding().state?.isEmpty == isEmpty) {
            return
        }
        requireBinding().state = StatisticsState(
            isEmpty,
            getString(R.string.statistics_none_title),
            getString(R.string.statistics_none_message)
        )
    }

    private fun startShare(file: File) {
        val ctx = context ?: return
        val send = Intent(Intent.ACTION_SEND).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            putExtra(Intent.EXTRA_STREAM, FileUtils.getUriForFile(ctx, file, FileUtils.AUTHORITY))
            type = "*/*"
        }
        val chooser = Intent.createChooser(send, getString(R.string.stats_share_intent_title))
        shareLauncher.launch(chooser)
    }

    private fun observeViewModel() {
        viewModel?.viewData()?.observe(viewLifecycleOwner) { value -> updateView(value) }
        viewModel?.titleData()?.observe(viewLifecycleOwner) { value -> updateTitle(value) }
    }

    private fun syncDialog() {
        val db = dialogBinding ?: return
        val vm = viewModel
        // Falls back to 5000 when there is no view model.
        db.refreshRate =
            RefreshRateValue((vm?.getRefreshRate() ?: 5000).toFloat())

        val exportReady = vm?.isExportReady() ?: false
        db.enabledState = exportReady
        db.button.isActivated = exportReady
    }

    private fun updateTitle(title: String) {
        val act = activity
        // An empty title is ignored, so the current action bar title stays.
        if (act is MainActivity && title.isNotEmpty()) {
            act.setActionBarTitle(title)
        }
    }

    private fun updateView(data: StatisticsStatisticsViewData) {
        adapter?.submitList(data.items)
        syncDialog()

        showEmptyState(data.items.isEmpty())
    }

    private fun requireBinding(): FragmentStatisticsBinding {
        // Valid only between onCreateView and onDestroyView; outside that window the !! throws.
        return binding!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // Clearing the dialog binding as well stops syncDialog from touching dialog views after
        // the fragment's view is gone.
        dialogBinding = null
    }

    override fun onPause() {
        super.onPause()
        viewModel?.pause()
        // A null token removes every pending post, including the delayed empty-state check from
        // onResume, so it cannot run while the fragment is paused.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        viewModel?.resume()

        // Refresh the empty state shortly after resuming.
        handler.postDelayed({ showEmptyState(!(viewModel?.isStatisticsEnabled() ?: false)) }, 500)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireBinding().settingsButton.visibility = View.VISIBLE
        requireBinding().settingsButton.text = getString(R.string.statistic_category_settings)
        requireBinding().settingsButton.setOnClickListener { showSettingsDialog() }
        requireBinding().settingsButton.isActivated = false

        observeViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[StatisticsViewModel::class.java]
        // Without arguments no category is set on the view model.
        val args = this.arguments ?: return
        val safeArgs = StatisticsFragmentArgs.fromBundle(args)
        viewModel?.setCategory(safeArgs.category)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentStatisticsBinding.inflate(inflater, container, false)
        adapter = StatisticsAdapter()
        requireBinding().statisticsList.adapter = adapter
        // The layout manager takes the list's own context, so it matches the view it lays out.
        val layoutManager = LinearLayoutManager(requireBinding().statisticsList.context)
        requireBinding().statisticsList.layoutManager = layoutManager
        return requireBinding().root
    }
}
