/*
 * Sends the inverse of the captured pinStatus for this channel's id, so a pinned card requests
 * unpinning.
 */
package com.renvibex.ui.screens.tvchannels

import com.renvibex.dto.TvChannel

class PinToggleAction(
    private val viewModel: TvChannelsViewModel,
    private val channel: TvChannel,
    private val pinStatus: Boolean
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleChannelPin(channel.id, !pinStatus)
    }
}
