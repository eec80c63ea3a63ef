package com.renvibex.ui.screens.tvchannels

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.State
import com.renvibex.AppViewModel
import com.renvibex.Preferences
import com.renvibex.dto.PlayerPlaylistItem
import com.renvibex.dto.TvChannel

class ChannelPlayAction(
    private val channel: TvChannel,
    private val context: Context,
    private val preferences: Preferences,
    private val viewModel: TvChannelsViewModel,
    private val onPlay: (List<PlayerPlaylistItem>, Int) -> Unit,
    private val itemsState: State<Pair<List<TvChannel>, List<TvChannel>>>,
    private val appViewModel: AppViewModel
) : () -> Unit {
    /**
     * An offline channel only shows a toast and returns, so neither player is started.
     */
    override fun invoke() {
        if (!channel.isOnline) {
            Toast.makeText(context, "Данный канал временно недоступен", Toast.LENGTH_SHORT).show()
            return
        }
        if (isExternalPlayerNeeded(preferences, channel)) {
            val intent = Intent(Intent.ACTION_VIEW)
            // The stream is offered as HLS, and the system chooser lets any app that can play it
            // take the intent. The address gets the preferred TV server and the user's token, as in
            // the native player.
            val server = appViewModel.serverVariables.value?.getPreferredTvServer(preferences)
            val url = channel.url.replace("{server}", server?.domain ?: "").replace("{tv_token}", appViewModel.userDto.value?.tvToken ?: "")
            intent.setDataAndType(Uri.parse(url), "application/x-mpegURL")
            val title = "Выберите плеер"
            context.startActivity(Intent.createChooser(intent, title))
        } else {
            // The playlist is built from the pinned channels followed by the others, in the same
            // order as the grid. While searching, the channels come from the search category.
            getPlayerPlaylist(
                itemsState.value.first + itemsState.value.second,
                if (viewModel.selectedTabIndex.intValue == TvChannelsViewModel.SELECTED_TAB_INDEX_SEARCH_MAGIC) TvChannelsViewModel.SEARCH_MAGIC_CATEGORY_ID
                else viewModel.categories[viewModel.selectedTabIndex.intValue].id,
                channel.id
            ).let { (playerPlaylist, startItemIndex) ->
                onPlay(playerPlaylist, startItemIndex)
            }
        }
    }
}
