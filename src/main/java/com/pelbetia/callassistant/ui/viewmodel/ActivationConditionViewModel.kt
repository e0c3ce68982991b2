/*
 * Loads the automatic-answer scene settings from the server and mirrors them into preferences and
 * two StateFlows. Loading starts in init and can be rerun with syncSettings. Each scene's enabled
 * flag is stored under "scene_enabled_<id>", and the smart-scene switch under
 * "smart_scene_enabled". When the server reports full auto as on, every stored scene flag is
 * forced to false and the list is reread from preferences, so scene switches and the smart-scene
 * switch never show as on together after a load.
 */
package com.pelbetia.callassistant.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.pelbetia.callassistant.data.models.Scene
import com.pelbetia.callassistant.data.models.SceneOption
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.AppLogger
import mapping.SceneMapper
import preference.PreferenceManager
import repository.AssistantRepository

/**
 * 激活条件页面ViewModel
 */
@HiltViewModel
class ActivationConditionViewModel @Inject constructor(
    private val assistantRepository: AssistantRepository,
    private val preferenceManager: PreferenceManager
) : ViewModel() {

    /**
     * Starts from the stored flag so the UI has a value before the network load finishes.
     */
    private val _smartSceneEnabled = MutableStateFlow(preferenceManager.getBoolean("smart_scene_enabled"))
    private val _scenes = MutableStateFlow<List<Scene>>(emptyList())
    private val _fullAutoEnabled = MutableStateFlow(false)

    private val gson: Gson = Gson()

    init {
        viewModelScope.launch {
            loadSettings()
        }
    }

    /**
     * On failure nothing is written, so both flows and the stored flags keep their previous
     * values.
     */
    private suspend fun loadSettings() {
        assistantRepository.fetchSettings()
            .onSuccess { response ->
                val authorizedSceneKeys = response.settings
                    ?.authorizedSceneKeys
                    ?.toSet()
                    ?: emptySet()

                val routeOptions = response.routeSceneOptions
                preferenceManager.observe(
                    SceneMapper(7, this, routeOptions)
                )

                _smartSceneEnabled
                    .also { flow ->
                        val settings = response.settings
                        // With no settings in the response, the stored flag and the flow keep
                        // their previous values.
                        if (settings != null) {
                            preferenceManager.putBoolean("smart_scene_enabled", settings.fullAutoEnabled)
                            flow.value = settings.fullAutoEnabled
                        }
                    }
                _scenes
                    .apply {
                        // Example: options with keys "a" and "b", where only "a" is authorized,
                        // give scenes [a enabled, b disabled]. Each scene's flag is then written
                        // to preferences, replacing flags from earlier loads.
                        value = mapScenes(response.routeSceneOptions) { scene ->
                            scene.sceneKey in authorizedSceneKeys
                        }.also { mappedScenes ->
                            mappedScenes.forEach { scene ->
                                preferenceManager.putBoolean(sceneEnabledKey(scene.id), scene.isEnabled)
                            }
                        }
                    }

                // setAllScenesEnabled writes only to preferences, so refreshSceneStates must run
                // after it to carry the false flags into the list.
                if (_smartSceneEnabled.value) {
                    setAllScenesEnabled(false)
                    refreshSceneStates()
                }
            }
            .onFailure {
                AppLogger.w("加载自动接听场景设置失败: ${it.message}", "ActivationConditionVM")
            }
    }

    val smartSceneEnabledFlow: StateFlow<Boolean> = _smartSceneEnabled.asStateFlow()
    val scenesFlow: StateFlow<List<Scene>> = _scenes.asStateFlow()

    /**
     * 刷新场景状态（从PreferenceManager同步）
     */
    private fun refreshSceneStates() {
        // Rebuilds the list from stored flags, keeping order, ids and names, and changing only
        // isEnabled.
        _scenes.value = _scenes.value.map { scene ->
            scene.copy(isEnabled = preferenceManager.getBoolean(sceneEnabledKey(scene.id)))
        }
    }

    fun syncSettings() {
        viewModelScope.launch {
            loadSettings()
        }
    }

    /**
     * 设置所有场景的启用状态（保存到SP）
     */
    fun setAllScenesEnabled(enabled: Boolean) {
        // Updates preferences only. scenesFlow shows the change after refreshSceneStates or the
        // next load.
        _scenes.value.forEach { scene ->
            preferenceManager.putBoolean(sceneEnabledKey(scene.id), enabled)
        }
    }

    private fun sceneEnabledKey(sceneId: String): String {
        return "scene_enabled_$sceneId"
    }

    companion object {
        /**
         * Keeps the order of the server options, so the list order matches the response.
         */
        private fun mapScenes(
            options: List<SceneOption>,
            isEnabled: (SceneOption) -> Boolean,
        ): List<Scene> {
            return options.map { option ->
                Scene(
                    option.sceneKey,
                    option.sceneName,
                    isEnabled(option),
                )
            }
        }
    }
}
