package app.story.store

import android.content.Context
import net.valrotra.story.player.PlayerService

/** Reloads the last played story into the player, so a chapter whose link changed plays from it. */
fun PlayerService.Companion.reload(context: Context) = sendPlaylist(context)
