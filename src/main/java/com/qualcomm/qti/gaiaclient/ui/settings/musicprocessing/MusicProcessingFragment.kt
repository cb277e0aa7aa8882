/*
 * Shows the equalizer screen of a fragment and passes user input back to MusicProcessingViewModel.
 * onViewCreated collects the slider containers, sliders, gain labels and preset buttons from the
 * layout's direct children, then starts observing the view model. Each MusicProcessingViewData
 * update either shows a status message or fills in the preset buttons, the equalizer view and the
 * sliders. Preset taps, slider releases and the reset button are sent to the view model by list
 * index. onDestroyView clears the binding and every view list, and onPause calls stop on the view
 * model.
 */
package com.qualcomm.qti.gaiaclient.ui.settings.musicprocessing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cylevia.moondrop.moondrop_app.R
import databinding.FragmentMusicProcessingBinding
import dsp.FilterBank
import equalizer.FilterBand
import equalizer.FilterType
import equalizer.Preset
import equalizer.PresetType

class MusicProcessingFragment : MusicProcessingBaseFragment() {

    companion object {
        /**
         * Returns only the direct children, in index order, not nested descendants, so callers
         * filter and flatten one level at a time.
         */
        private fun collectChildViews(viewGroup: ViewGroup): List<View> {
            val result: MutableList<View> = mutableListOf()
            for (childIndex in 0 until viewGroup.childCount) {
                result.add(viewGroup.getChildAt(childIndex))
            }
            return result
        }

        // NOTE: @see FilterType
        private fun isGainFilter(filterType: FilterType): Boolean =
                when (filterType) {
                    // Pass-type filters have no gain value, while shelf, tilt and parametric
                    // filters do; updateUI enables a slider only for the second group.
                    FilterType.BYPASS,
                    FilterType.LOW_PASS_1,
                    FilterType.HIGH_PASS_1,
                    FilterType.ALL_PASS_1 -> false
                    FilterType.LOW_SHELF_1,
                    FilterType.HIGH_SHELF_1,
                    FilterType.TILT_1 -> true
                    FilterType.LOW_PASS_2,
                    FilterType.HIGH_PASS_2,
                    FilterType.ALL_PASS_2 -> false
                    FilterType.LOW_SHELF_2,
                    FilterType.HIGH_SHELF_2,
                    FilterType.TILT_2,
                    FilterType.PARAMETRIC_EQUALIZER -> true
                }
    }

    /**
     * Set in onCreate; every call goes through ?., so it does nothing while this is null.
     */
    private var viewModel: MusicProcessingViewModel? = null

    private var binding: FragmentMusicProcessingBinding? = null

    /**
     * Throws if used outside the span from onCreateView to onDestroyView, when binding is null.
     */
    private val self: FragmentMusicProcessingBinding get() = binding!!

    /**
     * Index i here must match sliders[i] and gainLabels[i], since updateUI reads all three lists
     * with the same index.
     */
    private var sliderContainers: List<LinearLayout> = listOf()

    private var sliders: List<VerticalSeekBar> = listOf()

    private var gainLabels: List<TextView> = listOf()

    private var presetRows: List<LinearLayout> = listOf()

    /**
     * Ordered row by row, then left to right within a row; a button's position is the preset index
     * sent to selectPreset and also the index into data.presets in updateUI.
     */
    private var presetButtons: List<Button> = listOf()

    /**
     * Each button's parent is one of presetRows, so the cast holds; updateUI shows again only the
     * rows whose buttons get a preset, and empty rows take no space.
     */
    private fun hidePresetButtons() {
        for (button: Button in presetButtons)
            run {
                button.visibility = View.INVISIBLE
                (button.parent as LinearLayout).visibility = View.GONE
            }
    }

    private fun setupPresetButtons() {
        presetRows = collectChildViews(self.presetRowsContainerView)
                .filterIsInstance<LinearLayout>()

        presetButtons = presetRows
                .flatMap { row: LinearLayout ->
                    (0 until row.childCount)
                            .map { row.getChildAt(it) }
                }
                .filterIsInstance(Button::class.java)
                .onEach { button: Button ->
                    button.setOnClickListener { view: View -> onPresetClicked(view) }
                }
    }

    private fun onPresetClicked(view: View) {
        // indexOf returns -1 for a view not in the list, and that click is ignored.
        val preset: Int = presetButtons.indexOf(view)
        if (preset >= 0) {
            viewModel?.selectPreset(preset)
        }
    }

    private fun setupSliders() {
        // Each VerticalSeekBar gets gain 0.0 before its listener is attached.
        sliders = sliderContainers.flatMap { layout: LinearLayout ->
            (0 until layout.childCount)
                    .map { layout.getChildAt(it) }
        }
                .filterIsInstance<VerticalSeekBar>()
                .onEach { slider: VerticalSeekBar ->
                    slider.gain = 0.0
                    slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar) {
                        }

                        // The gain is sent only when a touch ends, so one drag sends one value
                        // rather than one per progress change.
                        override fun onStopTrackingTouch(seekBar: SeekBar) {
                            val slider: VerticalSeekBar = seekBar as VerticalSeekBar
                            val gain: Double = slider.gain
                            val position: Int = sliders.indexOf(slider)
                            if (position >= 0) {
                                viewModel?.setFilterGain(position, gain)
                            }
                        }
                    })
                }
        // Every TextView child of the containers counts as a label, in the same container order as
        // the sliders.
        gainLabels = sliderContainers.flatMap { layout: LinearLayout ->
            (0 until layout.childCount)
                    .map { layout.getChildAt(it) }
        }
                .filterIsInstance<TextView>()

        self.controlsBar.resetButton.setOnClickListener { view: View -> onResetClicked(view) }
    }

    private fun onResetClicked(view: View) {
        // Only the view model is told; the sliders move when updateUI runs with the new data.
        viewModel?.resetGain(0.0)
    }

    /**
     * OFF and USER are named by kind and other kinds by number; for example, number 3 gives the
     * classical name and number 12 goes to eq_preset_numbered with 12.
     */
    private fun presetName(preset: Preset): String =
            when (preset.kind) {
                PresetType.OFF -> getString(R.string.eq_preset_off)
                PresetType.USER -> getString(R.string.eq_preset_user)
                else -> when (preset.number) {
                    1 -> getString(R.string.eq_preset_rock)
                    2 -> getString(R.string.eq_preset_pop)
                    3 -> getString(R.string.eq_preset_classical)
                    4 -> getString(R.string.eq_preset_techno)
                    5 -> getString(R.string.eq_preset_rnb)
                    6 -> getString(R.string.eq_preset_ambient)
                    7 -> getString(R.string.eq_preset_metal)
                    8 -> getString(R.string.eq_preset_funk)
                    9 -> getString(R.string.eq_preset_speech)
                    else -> getString(R.string.eq_preset_numbered, preset.number)
                }
            }

    // Values below 999 are shown as they are, larger ones in thousands
    // (whole numbers, otherwise with one decimal place).
    private fun formatFrequency(frequency: Int): String {
        // For example, 500 gives "500", 2000 gives "2" and 12500 gives "12.5"; format uses the
        // default locale, so the decimal separator can differ.
        return if (frequency < 999) {
            frequency.toString()
        } else {
            val fraction: Double = (frequency.toDouble()) / 1_000.0
            if (frequency % 1_000 == 0) {
                getString(R.string.eq_frequency_k_param, fraction.toInt().toString())
            } else {
                getString(R.string.eq_frequency_k_param, "%.1f".format(fraction))
            }
        }
    }

    private fun observeViewModel() {
        viewModel?.let {
            // Tied to viewLifecycleOwner so updates stop once the view is destroyed, before
            // binding is nulled.
            it.observe(viewLifecycleOwner, Observer { data: MusicProcessingViewData ->
                updateUI(data)
            })
        }
    }

    /**
     * Either shows a status message or fills in presets and sliders; with a null current preset,
     * the slider area keeps its previous state.
     */
    private fun updateUI(data: MusicProcessingViewData) {
        val isEnabled: Boolean = data.isEnabled

        val connected: Boolean = data.isConnected
        if (!connected || !isEnabled) {
            self.statusView.visibility = View.VISIBLE
            self.contentView.visibility = View.GONE

            // A missing connection takes priority over the disabled message.
            val messageId: Int =
                    if (!connected) {
                        R.string.eq_error_device_not_connected
                    } else {
                        R.string.eq_error_not_enabled
                    }
            self.statusView.text = getString(messageId)
        } else {
            self.statusView.visibility = View.GONE
            self.contentView.visibility = View.VISIBLE

            val presets: List<Preset> = data.presets
            val currentPreset: Preset? = data.currentPreset

            // Everything is hidden first so that buttons beyond the preset count stay hidden;
            // presets beyond the button count are not shown.
            hidePresetButtons()

            val elements: Int = minOf(presets.size, presetButtons.size)
            for (index in 0 until elements) {
                val button: Button = presetButtons[index]
                val preset: Preset = presets[index]
                val text: String = presetName(preset)
                // Selection compares only numbers, not kinds.
                val selected: Boolean = (currentPreset != null)
                        && (currentPreset.number == preset.number)
                button.text = text
                button.visibility = View.VISIBLE
                button.isSelected = selected
                (button.parent as LinearLayout).visibility = View.VISIBLE
            }

            if (currentPreset != null) {
                val isUserPreset: Boolean = (currentPreset.kind === PresetType.USER)
                val visibility: Int = if (isUserPreset) View.VISIBLE else View.INVISIBLE
                self.sliderHorizontalContainer.visibility = visibility
                self.equalizerView.visibility = visibility
                self.controlsBar.filterLabel.visibility = visibility
                val filters: List<FilterBand> = data.filterBands
                // Non-user presets draw a bank built with no arguments instead of the band list.
                val filterBank: FilterBank =
                        if (isUserPreset) {
                            FilterBank(filters)
                        } else {
                            FilterBank()
                        }
                self.equalizerView.setFilterBank(filterBank)
                // Loops over the containers and reads sliders and gainLabels at the same index, so
                // both need at least as many entries as there are containers.
                val sliderCount: Int = sliderContainers.size
                for (sliderIndex in 0 until sliderCount) {
                    val slider: VerticalSeekBar = sliders[sliderIndex]
                    val label: TextView = gainLabels[sliderIndex]
                    val container: LinearLayout = sliderContainers[sliderIndex]
                    // For example, with 10 containers and 5 bands, containers 0 to 4 are shown and
                    // 5 to 9 are gone.
                    val visibleFilter: Boolean = sliderIndex < filters.size
                    container.visibility = if (visibleFilter) View.VISIBLE else View.GONE
                    slider.isEnabled = isUserPreset
                    if (visibleFilter) {
                        val gainFilter: Boolean = isUserPreset && isGainFilter(filters[sliderIndex].filter)
                        // This overrides the line above for shown bands, so a band without a gain
                        // value stays disabled even in the user preset.
                        slider.isEnabled = gainFilter
                        // Non-user presets show a flat gain of 0.0.
                        slider.gain = if (isUserPreset) filters[sliderIndex].gain else 0.0
                        label.text = formatFrequency(filters[sliderIndex].frequency)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment returns the root view itself.
        binding = FragmentMusicProcessingBinding.inflate(inflater, container, false)
        return self.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The lists are cleared so they drop their hold on the old views; onViewCreated rebuilds
        // them for the next view.
        binding = null
        sliderContainers = listOf()
        sliders = listOf()
        gainLabels = listOf()
        presetRows = listOf()
        presetButtons = listOf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(MusicProcessingViewModel::class.java)
    }

    override fun onPause() {
        super.onPause()

        viewModel?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Shows a please-wait message until the first data arrives.
        self.statusView.visibility = View.VISIBLE
        self.contentView.visibility = View.GONE
        self.statusView.text = getString(R.string.eq_please_wait)

        sliderContainers = collectChildViews(self.sliderHorizontalContainer)
                .filterIsInstance<LinearLayout>()

        // sliderContainers must be filled before setupSliders reads it, and observation starts
        // last so that updateUI sees filled lists.
        setupSliders()
        setupPresetButtons()
        hidePresetButtons()
        observeViewModel()
    }
}
