package io.nn.neun

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DashboardViewModel : ViewModel() {
    private val loading = MutableLiveData(false)

    fun isLoading(): MutableLiveData<Boolean> = loading
}
