/*
 * Holds the VIP purchase screen state in a single PurchaseState, seeded with the repository's
 * current SKU at creation, alongside a replaying event flow. init launches observeMembership in
 * viewModelScope. purchase checks for a present SKU and for no purchase already running, then
 * launches purchaseSku.
 */
package com.pelbetia.callassistant.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelbetia.callassistant.data.models.MembershipSku
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import repository.PaymentRepository
import state.PurchaseState

/**
 * VIP购买页面的ViewModel
 * 负责处理VIP购买逻辑
 * 使用PaymentRepository获取VIP商品SKU并发起购买
 */
@HiltViewModel
class VipViewModel @Inject constructor(
    private val paymentRepository: PaymentRepository
) : ViewModel() {

    /**
     * 购买状态StateFlow
     */
    private val _purchaseState = MutableStateFlow(PurchaseState(sku = paymentRepository.currentSku()))
    val purchaseState: StateFlow<PurchaseState> = _purchaseState.asStateFlow()
    
    /**
     * 事件通道
     */
    private val _event = MutableSharedFlow<PurchaseEvent>(replay = 1, extraBufferCapacity = 5)
    val event: SharedFlow<PurchaseEvent> = _event.asSharedFlow()
    
    private var lastError: String? = null
    
    init {
        viewModelScope.launch {
            observeMembership()
        }
    }

    
    /**
     * 发起购买
     */
    fun purchase() {
        // The SKU is read from the state snapshot at call time and passed to the launched
        // coroutine as a value.
        val sku = _purchaseState.value.sku
        
        // A missing SKU only records an error in the state and returns before the in-progress
        // check.
        if (sku == null) {
            // 无可购买商品时的提示文案资源 ID
            _purchaseState.update { it.copy(error = 2131559016) }
            return
        }
        
        // Stops a repeated tap from launching a parallel purchase while the state reports
        // isPurchasing.
        if (_purchaseState.value.isPurchasing) return

        viewModelScope.launch {
            purchaseSku(sku)
        }
    }

    private fun observeMembership() {
    }

    private fun purchaseSku(sku: MembershipSku) {
    }
}
