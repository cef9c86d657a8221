package io.nn.neun

import androidx.lifecycle.ViewModel

/** State of the live channel screen (issue 7). */
class ShowChannelDetailViewModel : ViewModel()
