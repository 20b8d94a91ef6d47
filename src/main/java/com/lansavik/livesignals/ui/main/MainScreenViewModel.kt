/*
 * Holds the main screen's state and loads its three lists (signals, results and brokers) from a
 * data repository into one immutable state object that the UI observes. Each list has its own
 * refresh method, which sets a loading flag, cancels that list's previous fetch, and launches a
 * coroutine in viewModelScope that writes either data or an error back through copy updates.
 * Changing the base URL refetches everything, and changing the license key refetches signals.
 * License verification reports its outcome through a callback instead of the state.
 */
package com.lansavik.livesignals.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lansavik.livesignals.data.DataRepository
import com.lansavik.livesignals.data.DefaultDataRepository
import com.lansavik.livesignals.data.LicenseValidationResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainScreenViewModel(
    private val dataRepository: DataRepository = DefaultDataRepository()
) : ViewModel() {
    
    /**
     * The initial state takes the base URL from the repository, so the UI shows the current
     * endpoint before any fetch finishes.
     */
    private val _uiState = MutableStateFlow(AppUiState(baseUrl = dataRepository.baseUrl))
    val uiState: StateFlow<AppUiState> = _uiState.asStateFlow()

    // The fetch in flight for each list; a new fetch cancels it so a late result cannot overwrite
    // newer data.
    private var signalsJob: Job? = null
    private var resultsJob: Job? = null
    private var brokersJob: Job? = null
    
    init {
        // All three lists start loading as soon as the view model is created.
        refreshAll()
    }
    
    fun switchTab(tab: AppTab) {
        _uiState.update { it.copy(selectedTab = tab) }
        // Only the newly selected tab's list is refetched; the other lists keep their last loaded
        // data.
        when (tab) {
            AppTab.Signals -> refreshSignals()
            AppTab.Results -> refreshResults()
            AppTab.Brokers -> refreshBrokers()
        }
    }
    
    fun updateBaseUrl(newUrl: String) {
        dataRepository.baseUrl = newUrl
        // The state reads the URL back from the repository rather than using newUrl, so the UI
        // shows whatever the repository holds after the assignment.
        _uiState.update { it.copy(baseUrl = dataRepository.baseUrl) }
        refreshAll()
    }
    
    fun refreshAll() {
        refreshSignals()
        refreshResults()
        refreshBrokers()
    }
    
    fun refreshSignals() {
        // Setting the loading flag and clearing the old error does not clear the old signals, so
        // previous data stays visible while the fetch runs.
        _uiState.update { it.copy(signalsLoading = true, signalsError = null) }
        signalsJob?.cancel()
        signalsJob = viewModelScope.launch {
            val result = dataRepository.getSignals()
            // On failure only the error and loading flag change, and stale signals remain; a fixed
            // message is used when the exception has no message.
            result.onSuccess { signals ->
                _uiState.update { it.copy(signals = signals, signalsLoading = false) }
            }.onFailure { error ->
                _uiState.update { it.copy(signalsError = error.message ?: "Failed to load signals", signalsLoading = false) }
            }
        }
    }
    
    fun refreshResults() {
        _uiState.update { it.copy(resultsLoading = true, resultsError = null) }
        resultsJob?.cancel()
        resultsJob = viewModelScope.launch {
            val result = dataRepository.getResults()
            result.onSuccess { data ->
                _uiState.update { 
                    // Results and stats come from one response and are written in a single update,
                    // so they never come from different fetches.
                    it.copy(
                        results = data.results, 
                        stats = data.stats, 
                        resultsLoading = false
                    ) 
                }
            }.onFailure { error ->
                _uiState.update { it.copy(resultsError = error.message ?: "Failed to load performance results", resultsLoading = false) }
            }
        }
    }
    
    fun refreshBrokers() {
        _uiState.update { it.copy(brokersLoading = true, brokersError = null) }
        brokersJob?.cancel()
        brokersJob = viewModelScope.launch {
            val result = dataRepository.getBrokers()
            result.onSuccess { brokers ->
                _uiState.update { it.copy(brokers = brokers, brokersLoading = false) }
            }.onFailure { error ->
                _uiState.update { it.copy(brokersError = error.message ?: "Failed to load brokers", brokersLoading = false) }
            }
        }
    }
    
    fun setLicenseKey(key: String) {
        dataRepository.setLicenseKey(key)
        // Only signals are refetched after the key changes; results and brokers are left as they
        // are.
        refreshSignals()
    }
    
    /**
     * This call is not tracked in a job, so repeated calls run side by side. The callback receives
     * null on any failure, which hides the error from the caller.
     */
    fun verifyLicense(key: String, onResult: (LicenseValidationResult?) -> Unit) {
        viewModelScope.launch {
            val result = dataRepository.verifyLicense(key)
            result.onSuccess { validationResult ->
                onResult(validationResult)
            }.onFailure {
                onResult(null)
            }
        }
    }
}
