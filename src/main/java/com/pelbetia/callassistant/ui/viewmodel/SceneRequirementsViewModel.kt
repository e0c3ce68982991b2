/*
 * Splits the repository's scene-requirement snapshot into saved requirements and local drafts, and
 * keeps one saved requirement selected for editing. init launches observeRequirements, which
 * collects the snapshot flow for the ViewModel's lifetime. Each emission rebuilds both lists and
 * reconciles the selection against selectedRequirementID, which selectRequirement sets from the
 * UI. The stored ID outlives snapshot updates, so a later emission can restore a selection that an
 * earlier one lacked.
 */
package com.pelbetia.callassistant.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelbetia.callassistant.data.models.SceneRequirement
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import repository.AssistantRepository

/**
 * 场景要求视图模型
 * 
 * 管理场景要求列表、本地草稿以及当前选中项的状态。
 * 
 * 使用 Hilt 进行依赖注入，通过 AssistantRepository 获取数据
 */
@HiltViewModel
class SceneRequirementsViewModel @Inject constructor(
    private val assistantRepository: AssistantRepository
) : ViewModel() {
    
    // ========== 状态管理 ==========
    
    /**
     * 场景要求列表
     */
    private val _requirements = MutableStateFlow<List<SceneRequirement>>(emptyList())
    val requirements: StateFlow<List<SceneRequirement>> = _requirements.asStateFlow()
    
    /**
     * 本地草稿列表
     */
    private val _drafts = MutableStateFlow<List<SceneRequirement>>(emptyList())
    val drafts: StateFlow<List<SceneRequirement>> = _drafts.asStateFlow()
    
    /**
     * 当前选中的场景要求（用于编辑）
     */
    private val _selectedRequirement = MutableStateFlow<SceneRequirement?>(null)
    val selectedRequirement: StateFlow<SceneRequirement?> = _selectedRequirement.asStateFlow()
    
    /**
     * 保存中状态
     */
    private val _isSaving = MutableStateFlow(false)
    val isSaving: StateFlow<Boolean> = _isSaving.asStateFlow()
    
    /**
     * 加载状态
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    /**
     * 错误状态
     */
    private val _hasError = MutableStateFlow(false)
    val hasError: StateFlow<Boolean> = _hasError.asStateFlow()
    
    /**
     * 事件通道（用于一次性事件）
     */
    private val _event = MutableSharedFlow<ScenarioEvent>(replay = 1, extraBufferCapacity = 5)
    /**
     * With replay 1, a new collector receives the latest event again, and up to five more can be
     * buffered before emitters suspend.
     */
    val event: SharedFlow<ScenarioEvent> = _event.asSharedFlow()
    
    /**
     * 当前选中的场景要求ID
     */
    private var selectedRequirementID: String? = null
    
    // ========== 初始化 ==========
    
    /**
     * 初始化：观察Repository的场景要求数据流
     */
    init {
        viewModelScope.launch {
                observeRequirements()
            }
    }
    
    /**
     * 观察Repository数据变化，拆分场景要求与草稿并维护选中项
     */
    private suspend fun observeRequirements() {
        // Each emission fully replaces both lists, so an item that leaves the snapshot disappears
        // from them as well.
        assistantRepository.snapshot.collect { snapshot ->

            // 同步场景要求列表（排除草稿）
            val sceneRequirements = mutableListOf<SceneRequirement>()
            val drafts = mutableListOf<SceneRequirement>()

            // An item with a null or blank requirementId is a draft; any other goes to the saved
            // list, and snapshot order is kept in both.
            snapshot.sceneRequirements.forEach{
                sceneRequirement ->
                if (sceneRequirement.requirementId.isNullOrBlank()) {
                    drafts.add(sceneRequirement)
                }else{
                    sceneRequirements.add(sceneRequirement)
                }
            }

            _requirements.value = sceneRequirements

            // 写入草稿列表
            _drafts.value = drafts

            if (sceneRequirements.isNotEmpty()) {
                // The current selection stays untouched while its requirementId still equals
                // selectedRequirementID; otherwise the stored ID's requirement is selected, or the
                // first one when none matches.
                if (_selectedRequirement.value == null || _selectedRequirement.value?.requirementId != selectedRequirementID) {
                    val selected = sceneRequirements.firstOrNull { it.requirementId == selectedRequirementID } ?: sceneRequirements.first()
                    // Storing the chosen ID makes a fallback to the first item the remembered
                    // choice, e.g. a stored ID b with saved items [a, c] selects a and stores a.
                    selectedRequirementID = selected.requirementId
                    _selectedRequirement.value = selected
                }
            }else{
                // The selection is cleared, but selectedRequirementID is kept, so that item is
                // selected again if its ID returns in a later snapshot.
                _selectedRequirement.value = null
            }

        }
    }

    /**
     * 判断两条场景要求是否为同一条：
     * 两者都有服务端ID时按ID比较，否则按本地ID与要求内容比较
     */
    fun isSameRequirement(first: SceneRequirement, second: SceneRequirement): Boolean {
        val firstRequirementId = first.requirementId
        val secondRequirementId = second.requirementId
        // Blank IDs count as missing, so comparing a draft with a saved item falls back to
        // matching both the local id and the requirement text.
        return if (!firstRequirementId.isNullOrBlank() && !secondRequirementId.isNullOrBlank()) {
            firstRequirementId == secondRequirementId
        } else {
            first.id == second.id && first.requirement == second.requirement
        }
    }
    
    // ========== 公开方法 ==========
    
    /**
     * 选择场景要求（按服务端ID或本地ID查找，用于编辑）
     */
    fun selectRequirement(requirementId: String) {
        selectedRequirementID = requirementId
        // Searches saved requirements only, matching either requirementId or local id. No match
        // sets the selection to null, and the next snapshot then picks the stored ID or the first
        // item. A match by local id alone leaves the stored ID unequal to the selection's
        // requirementId, so the next snapshot may replace the selection.
        val requirement = _requirements.value.find { it.requirementId == requirementId || it.id == requirementId }
        _selectedRequirement.value = requirement
    }
}
