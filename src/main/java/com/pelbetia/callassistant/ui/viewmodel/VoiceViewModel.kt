/*
 * Holds the voice screen's speaker lists, selected speaker and busy flags as read-only StateFlows,
 * each backed by a private mutable flow. At construction, the cached speaker list is shown first.
 * The remote list then replaces it, and both passes pick the selected speaker through
 * resolveSelectedSpeakerId using the same cached id and name. A realtime session request also
 * starts at construction, separately from the speaker loading. The greeting preview is fetched on
 * demand with its own loading flag, and VoiceResources is released when the ViewModel is cleared.
 */
package com.pelbetia.callassistant.ui.viewmodel

import repository.AssistantRepository
import repository.PaymentRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pelbetia.callassistant.data.models.Speaker
import com.pelbetia.callassistant.data.models.SpeakerListResponse

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import voice.VoiceResources

@HiltViewModel
class VoiceViewModel @Inject constructor(
    private val assistantRepository: AssistantRepository,
    private val paymentRepository: PaymentRepository
) : ViewModel() {

    private val _officialSpeakers = MutableStateFlow<List<Speaker>>(emptyList())
    val officialSpeakers: StateFlow<List<Speaker>> = _officialSpeakers.asStateFlow()

    private val _customSpeakers = MutableStateFlow<List<Speaker>>(emptyList())
    val customSpeakers: StateFlow<List<Speaker>> = _customSpeakers.asStateFlow()
    private val _selectedSpeakerId = MutableStateFlow<String?>(null)
    val selectedSpeakerId: StateFlow<String?> = _selectedSpeakerId.asStateFlow()

    private val _speakerLoading = MutableStateFlow(false)
    val speakerLoading: StateFlow<Boolean> = _speakerLoading.asStateFlow()

    private val _sessionActive = MutableStateFlow(false)
    val sessionActive: StateFlow<Boolean> = _sessionActive.asStateFlow()

    private val _muted = MutableStateFlow(false)
    val muted: StateFlow<Boolean> = _muted.asStateFlow()
    private val _previewLoading = MutableStateFlow(false)
    val previewLoading: StateFlow<Boolean> = _previewLoading.asStateFlow()

    private val _realtimeRequesting = MutableStateFlow(false)
    val realtimeRequesting: StateFlow<Boolean> = _realtimeRequesting.asStateFlow()

    init {
        val voiceCachePreference = assistantRepository.voiceSpeakerCachePreference
        val cachedSpeakerId = voiceCachePreference.selectedSpeakerId
        val cachedSpeakerName = voiceCachePreference.selectedSpeakerName
        // Show the cached speaker list right away, before the remote list arrives
        voiceCachePreference.speakers?.let { cachedSpeakers ->
            _officialSpeakers.value = cachedSpeakers.officialSpeakers
            _customSpeakers.value = cachedSpeakers.customSpeakers
            // The cached id is tried first, then the cached name, so the selection can survive a
            // speaker list whose ids changed but whose names did not.
            _selectedSpeakerId.value = resolveSelectedSpeakerId(
                speakerListResponse = cachedSpeakers,
                preferredSpeakerId = cachedSpeakerId,
                fallbackSpeakerName = cachedSpeakerName,
            )
        }
        // If the fetch fails, the cached lists and selection stay in place. On success, both lists
        // are replaced and the selection is resolved again against the new list, so a cached
        // speaker missing from the response falls back to a name match or the server's choice.
        viewModelScope.launch {
            assistantRepository.getSpeakers(forceRefresh = false).onSuccess { response ->
                _officialSpeakers.value = response.officialSpeakers
                _customSpeakers.value = response.customSpeakers
                _selectedSpeakerId.value = resolveSelectedSpeakerId(
                    speakerListResponse = response,
                    preferredSpeakerId = cachedSpeakerId,
                    fallbackSpeakerName = cachedSpeakerName,
                )
            }
        }
        // The session result is discarded here. The finally block resets the flag even if the call
        // throws or the scope is cancelled.
        viewModelScope.launch {
            _realtimeRequesting.value = true
            try {
                assistantRepository.getRealtimeSession(scene = "realtime")
            } finally {
                _realtimeRequesting.value = false
            }
        }
    }

    /**
     * A null or blank id returns null without searching. Official speakers come before custom
     * ones, so a duplicate id resolves to the official entry.
     */
    fun findSpeakerById(speakerId: String?): Speaker? {
        if (speakerId.isNullOrBlank()) return null
        return (_officialSpeakers.value + _customSpeakers.value).firstOrNull { it.speakerId == speakerId }
    }

    suspend fun fetchGreetingPreviewUrl(): Result<String> {
        _previewLoading.value = true
        // The finally block clears the loading flag even when the call throws. A thrown exception
        // reaches the caller rather than becoming a failure Result.
        val result = try {
            assistantRepository.getGreetingPreview(scene = "realtime")
        } finally {
            _previewLoading.value = false
        }
        // A blank URL counts as missing. For example, a successful response with an empty
        // previewUrl becomes a failure carrying IllegalStateException, because the response has no
        // exception of its own.
        val previewUrl = result.getOrNull()?.previewUrl?.takeIf { it.isNotBlank() }
        if (previewUrl != null) return Result.success(previewUrl)
        return Result.failure(result.exceptionOrNull() ?: IllegalStateException())
    }

    override fun onCleared() {
        VoiceResources.release()
    }

    companion object {
        /**
         * The precedence is id match, then display-name match, then the response's own
         * selectedSpeakerId. Example: preferred id "a" is absent, but the name matches speaker
         * "b", so "b" is returned. If neither matches, the result is the response's
         * selectedSpeakerId, which may be null.
         */
        fun resolveSelectedSpeakerId(
            speakerListResponse: SpeakerListResponse,
            preferredSpeakerId: String?,
            fallbackSpeakerName: String?,
        ): String? {
            val allSpeakers = speakerListResponse.officialSpeakers + speakerListResponse.customSpeakers
            val preferredById = preferredSpeakerId?.let { id ->
                allSpeakers.firstOrNull { speaker -> speaker.speakerId == id }
            }
            if (preferredById != null) return preferredById.speakerId
            val preferredByName = fallbackSpeakerName?.let { name ->
                allSpeakers.firstOrNull { speaker -> speaker.displayName == name }
            }
            return preferredByName?.speakerId ?: speakerListResponse.selectedSpeakerId
        }
    }
}
