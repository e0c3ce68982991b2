/*
 * Keeps the call list, call statistics, assistant switch and pagination counters in state flows
 * for the call records screen. Each successful list response, whether from the first page load,
 * the sync or a refresh, goes through applyCallListResponse, so all of them update the screen the
 * same way. Deletion is optimistic: an id goes into deletedIds at once and is filtered out of
 * every later response, while pendingDeleteIds drives an overlay until the repository call
 * returns. The two startup coroutines run independently, so whichever succeeds last decides the
 * shown state.
 */
package com.pelbetia.callassistant.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelbetia.callassistant.data.models.CallListResponse
import com.pelbetia.callassistant.data.models.CallRecord
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import preferences.PreferenceManager
import repository.CallRepository
import state.CallFilter
import state.CallStats

@HiltViewModel
class CallRecordViewModel @Inject constructor(
    private val callRepository: CallRepository,
    private val preferenceManager: PreferenceManager
) : ViewModel() {

    companion object {
        /**
         * 处理通话列表接口结果，同时更新助手状态、通话统计和列表。
         */
        private fun applyCallListResponse(
            vm: CallRecordViewModel,
            response: CallListResponse
        ) {
            // A response without assistantActivation leaves both the in-memory switch and the
            // stored preference as they were.
            response.assistantActivation?.let {
                vm._assistantEnabled.value = it.enabled
                vm.preferenceManager.putBoolean("assistant_activation_enabled", it.enabled)
            }
            // Filtering happens before the total is computed because computeTotalCount uses the
            // filtered list size as a lower bound.
            val filtered = vm.filterDeleted(response.items)
            vm._callRecords.value = filtered
            vm._callStats.value = CallStats(
                totalCount = response.totalCallCount,
                last7DaysCount = response.last7DaysCallCount,
                last30DaysCount = response.last30DaysCallCount
            )
            vm.totalRecordCount = vm.computeTotalCount(response, filtered)
            // This is the raw item count, including records hidden by local deletion, so it can
            // exceed the visible list size.
            vm.loadedItemCount = response.items.size
        }
    }

    // Data streams
    private val _callRecords = MutableStateFlow<List<CallRecord>>(emptyList())
    val callRecordsFlow = _callRecords.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    private val _isSyncing = MutableStateFlow(false)
    val isSyncingFlow = _isSyncing.asStateFlow()

    private val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMoreFlow = _isLoadingMore.asStateFlow()

    private val _pendingDeleteIds = MutableStateFlow<Set<String>>(emptySet())
    val pendingDeleteIdsFlow = _pendingDeleteIds.asStateFlow()

    private val _lastError = MutableStateFlow<Any?>(null)

    // Missed call count streams
    private val _missedCount = MutableStateFlow(0)
    val missedCountFlow = _missedCount.asStateFlow()

    // Assistant activation status
    private val _assistantEnabled = MutableStateFlow<Boolean?>(null)
    val assistantEnabledFlow = _assistantEnabled.asStateFlow()

    // Filter type streams
    private val _filter = MutableStateFlow(CallFilter.ALL)
    val filterFlow = _filter.asStateFlow()

    // Call statistics
    private val _callStats = MutableStateFlow(CallStats(0, 0, 0))
    val callStatsFlow = _callStats.asStateFlow()

    // Pagination state
    private val pageSize = 50 // Page size
    private var totalRecordCount = 0 // Total record count from backend, excluding locally deleted records
    private var loadedItemCount = 0 // Number of items actually loaded from backend (for pagination calculation)

    // Optimistic deletion state
    private val deletedIds = mutableSetOf<String>()
    private val processedIds = mutableSetOf<String>()
    private val deleteJobs = mutableMapOf<String, Job>()

    init {
        // Load call records
        viewModelScope.launch {
            _isLoading.value = true
            // A failed result changes nothing except the loading flag, which is reset either way.
            callRepository.getCallList(page = 1, pageSize = pageSize)
                .onSuccess { applyCallListResponse(this@CallRecordViewModel, it) }
            _isLoading.value = false
        }

        // Unified sync
        viewModelScope.launch {
            _isSyncing.value = true
            // This runs alongside the first-page load rather than after it, so the two responses
            // may arrive in either order.
            callRepository.syncCallList(pageSize)
                .onSuccess { applyCallListResponse(this@CallRecordViewModel, it) }
            _isSyncing.value = false
        }
    }

    /**
     * Only deleted ids found in this response's items are subtracted. For example, total 120 with
     * 2 locally deleted items in the page gives 118; if the filtered list were somehow longer than
     * that, its size is returned instead.
     */
    private fun computeTotalCount(response: CallListResponse, list: List<CallRecord>): Int {
        val deletedInPage = response.items.count { it.id in deletedIds }
        val pageTotal = response.total - deletedInPage
        return if (pageTotal < list.size) list.size else pageTotal
    }

    // Filters out records that were deleted locally
    private fun filterDeleted(list: List<CallRecord>): List<CallRecord> {
        if (deletedIds.isEmpty()) return list
        return list.filterNot { it.id in deletedIds }
    }

    /**
     * 优化操作：删除通话记录（发送请求，列表不更新，等待轮询刷新）
     */
    fun deleteCallRecord(id: String) {
        // Blank ids are ignored before any state changes.
        if (id.isBlank()) return

        // 立即加入删除列表，防止在轮询期间又显示出来
        deletedIds.add(id)

        // 检查记录是否存在于当前列表中，以决定是否显示遮罩/发送API请求
        val exists = _callRecords.value.any { it.id == id }

        // 如果记录不在当前列表中，则不需要发送API请求
        if (!exists) return

        // 显示遮罩
        _pendingDeleteIds.value = _pendingDeleteIds.value + id

        // 该 ID 已有进行中的删除任务时不重复发起
        deleteJobs[id]?.takeIf { it.isActive }?.let { return }

        // 每次操作都独立进行，不等待之前的操作
        deleteJobs[id] = viewModelScope.launch {
            // The result is not inspected: the overlay is removed and the job entry dropped
            // whether or not the server delete succeeded, and the id stays in deletedIds.
            callRepository.deleteCallRecord(id)
            _pendingDeleteIds.value = _pendingDeleteIds.value - id
            deleteJobs.remove(id)
        }
    }

    /**
     * 是否还有更多记录可加载
     */
    fun hasMoreItems(): Boolean = _callRecords.value.size < totalRecordCount

    /**
     * 刷新通话记录（重新加载第一页数据）
     * 用于“刷新”按钮，从服务器获取最新数据
     */
    fun refresh() {
        // Unlike the startup load, this sets no loading flag, so the screen gets no progress
        // signal from it.
        viewModelScope.launch {
            callRepository.getCallList(page = 1, pageSize = pageSize)
                .onSuccess { applyCallListResponse(this@CallRecordViewModel, it) }
        }
    }
}
