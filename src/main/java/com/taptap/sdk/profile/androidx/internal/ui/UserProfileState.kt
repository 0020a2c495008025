/*
 * Turns one user's profile card data into an ordered list of adapter items. The list starts with a
 * header. For an active account it then adds game-duration, achievement and leaderboard rows, and
 * it ends with either a mutual-follow relation row or a follow button. calculateItems builds each
 * LayoutViewModel, sets its SameModel payload, and attaches a holder-creation block and exposure
 * tracking. The nested binder, listener and exposure classes fill the views, handle clicks and
 * report events. Private helpers on the state choose labels, colors and button shapes, so binders
 * keep a reference to the state that built them. View and click events are sent as
 * DefaultTrackEvent on the user_card page, and follow or unfollow actions go to
 * UserProfileViewModel.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.taptap.sdk.components.androidx.adapter.core.DefaultViewModel
import com.taptap.sdk.components.androidx.adapter.core.LayoutViewModel
import com.taptap.sdk.components.androidx.adapter.core.SameModel
import com.taptap.sdk.components.androidx.adapter.core.ViewModel
import com.taptap.sdk.components.androidx.adapter.core.DefaultViewModel.ItemViewHolder
import com.taptap.sdk.components.androidx.kdrawable.ShapeSpec
import com.taptap.sdk.components.androidx.kdrawable.shapeDrawable
import com.taptap.sdk.components.androidx.widgets.RoundedImageView
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.kit.internal.callback.ExposureCallback
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.profile.androidx.R
import com.taptap.sdk.profile.androidx.internal.viewmodel.UserProfileViewModel
import com.taptap.sdk.profile.internal.track.event.DefaultTrackEvent

/**
 * Immutable snapshot of one profile card; changing any field means a new instance and a new call
 * to calculateItems. A deleted or deactivated account reduces the card to the header and a
 * close-labeled button.
 */
internal data class UserProfileState(
    val title: String = "TapTap 名片", // title
    val nickname: String, // 用户昵称
    val avatarUrl: String, // 用户头像
    val backgroundAveColor: String = "", // 背景色
    val backgroundUrl: String?, // 背景图
    val gameTime: String, // 游戏时长
    // 用户成就相关信息-begin
    val achievementCompletedCount: Int, // 用户已完成的成就数
    val achievementTotalCount: Int, // 用户成就总数
    val hasPlatinum: Boolean, // 是否有白金成就
    // 用户成就相关信息-end

    val leaderboardName: String, // 排行榜名称
    val leaderboardId: String, // 排行榜ID
    val rank: Int?, // 在排行榜上的名次
    val rankDisplay: String?, // 如果为空，则使用 --，不为空使用该值
    val isFollowing: Boolean, // 登录用户是否关注该用户
    val followedBy: Boolean, // 该用户是否关注了登录用户
    val sdkUserId: String, // sdkUserId
    val isDeleted: Boolean, // 账号是否已删除
    val isDeactivated: Boolean, // 账号是否已停用
    val isSelf: Boolean,
) {
    /**
     * 计算出名片信息展示对应的 Item 信息
     */
    fun calculateItems(
        fragment: Fragment,
        viewModel: UserProfileViewModel,
        orientation: Int,
    ): List<DefaultViewModel<out SameModel>> {
        // Items are appended with += in display order, so the list order is the card's
        // top-to-bottom order. Example: a deleted account yields exactly two items, the header and
        // the follow button, because every other block requires isDeleted to be false.
        var result = emptyList<DefaultViewModel<out SameModel>>()
        // 头像；orientation 为 0 时使用竖屏布局
        val layoutId = if (orientation == 0) {
            R.layout.item_user_profile_header_portrait
        } else {
            R.layout.item_user_profile_header_landscape
        }
        // The header is added in every case, with null as the constructor exposure callback; its
        // exposure is tracked through HeaderOnExposure instead.
        result += LayoutViewModel<Header>(layoutId, null).apply {
            setModel(
                Header(
                    sdkUserId,
                    avatarUrl,
                    backgroundAveColor,
                    backgroundUrl,
                    nickname,
                    isDeleted,
                    isDeactivated,
                ),
            )
            // The header uses an inline creation block rather than a reusable class because
            // HeaderBinder needs the fragment and this state. Views are looked up here when the
            // holder is created, and later binds reuse them through the binder given to
            // onBindViewHolder.
            onCreateViewHolder {
                val backgroundIv = itemView.findViewById<RoundedImageView>(R.id.item_user_profile_header_background)
                // this@UserProfileState is required because inside apply and the creation block,
                // this refers to the view model and to the holder.
                val headerBinder = HeaderBinder(
                    state = this@UserProfileState,
                    backgroundIv = backgroundIv,
                    fragment = fragment,
                    avatarIv = itemView.findViewById(
                        R.id.item_user_profile_header_avatar_iv,
                    ),
                    usernameTv = itemView.findViewById(R.id.item_user_profile_header_username),
                )
                backgroundIv.setCornerType(2)
                onBindViewHolder(headerBinder)
            }
            onExposure(HeaderOnExposure())
        }
        // 游戏时长
        if (isDeleted.not() && isDeactivated.not()) {
            val durationLayoutId = if (orientation == 0) {
                R.layout.item_user_profile_game_duration_portrait
            } else {
                R.layout.item_user_profile_game_duration_landscape
            }
            result += LayoutViewModel<GameDuration>(durationLayoutId, null).apply {
                setModel(GameDuration(sdkUserId, "游戏时长", gameTime))
                onCreateViewHolder(GameDurationOnCreate())
                onExposure(GameDurationOnExposure())
            }
        }

        // 游戏成就
        if (isDeleted.not() && isDeactivated.not() && achievementTotalCount > 0) {
            val achievementLayoutId = if (orientation == 0) {
                R.layout.item_user_profile_achievement_portrait
            } else {
                R.layout.item_user_profile_achievement_landscape
            }
            result += LayoutViewModel<Achievement>(achievementLayoutId, null).apply {
                setModel(
                    Achievement(
                        sdkUserId,
                        "游戏成就",
                        achievementTotalCount,
                        achievementCompletedCount,
                        hasPlatinum,
                    ),
                )
                onCreateViewHolder(AchievementOnCreate())
                onExposure(AchievementOnExposure())
            }
        }

        // 排行榜
        if (!TapSdkChecker.checkModule("TapRelationLite") &&
            TapSdkChecker.checkModule("TapLeaderboard") &&
            isDeleted.not() &&
            isDeactivated.not() &&
            leaderboardId.isNotEmpty()
        ) {
            val leaderboardLayoutId = if (orientation == 0) {
                R.layout.item_user_profile_leaderboard_portrait
            } else {
                R.layout.item_user_profile_leaderboard_landscape
            }
            result += LayoutViewModel<LeaderBoard>(
                leaderboardLayoutId,
                object : ExposureCallback {
                    override fun onExposure() {
                        DefaultTrackEvent.Builder(eventName = "view")
                            .page(page = "user_card")
                            .putCtx(
                                key = "has_follow_btn",
                                value = hasFollowBtn(isFollowing),
                            )
                            .putCtx(key = "card_sdk_user_id", value = sdkUserId)
                            .objectType(objectType = "user_card_leader_board_button")
                            .build()
                            .submit()
                    }
                },
            ).apply {
                setModel(
                    LeaderBoard(
                        sdkUserId = sdkUserId,
                        leaderboardId = leaderboardId,
                        leaderboardName = leaderboardName,
                        rank = rank,
                        rankDisplay = rankDisplay,
                    ),
                )
                // Rank views are looked up once at creation and passed to LeaderboardBinder, which
                // sets text and color on each bind.
                onCreateViewHolder {
                    val leaderboardBinder = LeaderboardBinder(
                        rankName = itemView.findViewById(
                            R.id.item_user_profile_leaderboard_rank_name,
                        ),
                        rankValue = itemView.findViewById(
                            R.id.item_user_profile_leaderboard_rank_value,
                        ),
                        state = this@UserProfileState,
                    )
                    // The click target is the rank name container, not the rank text. The listener
                    // reads the bound model from the holder's tag at click time, so it follows
                    // whatever model the holder currently shows.
                    itemView.findViewById<View>(R.id.item_user_profile_leaderboard_rank_name_container)
                        .setDebounceClickListener(
                            clickListener = LeaderboardClickListener(
                                vh = this,
                                viewModel = viewModel,
                                fragment = fragment,
                                state = this@UserProfileState,
                            ),
                        )
                    onBindViewHolder(leaderboardBinder)
                }
                onExposure {
                    DefaultTrackEvent.Builder(eventName = "view")
                        .page(page = "user_card")
                        .putCtx(key = "has_follow_btn", value = hasFollowBtn(isFollowing))
                        .putCtx(key = "card_sdk_user_id", value = sdkUserId)
                        .objectType(objectType = "user_card_leader_board_button")
                        .build()
                        .submit()
                }
            }
        }

        // 关注 & 关系
        if (TapSdkChecker.checkModule("TapRelation") &&
            isDeleted.not() &&
            isDeactivated.not() &&
            isFollowing &&
            followedBy
        ) {
            // The relation layout has no landscape variant, so orientation is ignored here. Its
            // exposure reports three buttons at once, each with has_follow_btn fixed to 0, since
            // this row appears only when the user is already followed.
            result += LayoutViewModel<Relation>(
                layoutId = R.layout.item_user_profile_relation,
                exposureCallback = object : ExposureCallback {
                    override fun onExposure() {
                        DefaultTrackEvent.Builder(eventName = "view")
                            .page(page = "user_card")
                            .putCtx(key = "has_follow_btn", value = "0")
                            .putCtx(key = "card_sdk_user_id", value = sdkUserId)
                            .objectType(objectType = "message_btn")
                            .build()
                            .submit()
                        DefaultTrackEvent.Builder(eventName = "view")
                            .page(page = "user_card")
                            .putCtx(key = "has_follow_btn", value = "0")
                            .putCtx(key = "card_sdk_user_id", value = sdkUserId)
                            .objectType(objectType = "invite_game_online_btn")
                            .build()
                            .submit()
                        DefaultTrackEvent.Builder(eventName = "view")
                            .page(page = "user_card")
                            .putCtx(key = "has_follow_btn", value = "0")
                            .putCtx(key = "card_sdk_user_id", value = sdkUserId)
                            .objectType(objectType = "not_follow_btn")
                            .build()
                            .submit()
                    }
                },
            ).apply {
                // The model copies the state flags, so the uniqueId and the data-class equality
                // follow this user.
                setModel(Relation(sdkUserId, isDeleted, isDeactivated, isFollowing, followedBy))
                // RelationOnCreate keeps the fragment, this state and the view model so its
                // unfollow click can open the dialog and act on state.sdkUserId.
                onCreateViewHolder(RelationOnCreate(fragment, this@UserProfileState, viewModel))
                onExposure {
                    DefaultTrackEvent.Builder(eventName = "view")
                        .page(page = "user_card")
                        .putCtx(key = "has_follow_btn", value = "0")
                        .putCtx(key = "card_sdk_user_id", value = sdkUserId)
                        .objectType(objectType = "message_btn")
                        .build()
                        .submit()
                    DefaultTrackEvent.Builder(eventName = "view")
                        .page(page = "user_card")
                        .putCtx(key = "has_follow_btn", value = "0")
                        .putCtx(key = "card_sdk_user_id", value = sdkUserId)
                        .objectType(objectType = "invite_game_online_btn")
                        .build()
                        .submit()
                    DefaultTrackEvent.Builder(eventName = "view")
                        .page(page = "user_card")
                        .putCtx(key = "has_follow_btn", value = "0")
                        .putCtx(key = "card_sdk_user_id", value = sdkUserId)
                        .objectType(objectType = "not_follow_btn")
                        .build()
                        .submit()
                }
            }
        } else {
            // This branch covers deleted, deactivated, self, one-way and not-followed cases; the
            // button's label and action are chosen per bind by FollowButtonBinder.
            val followLayoutId = if (orientation == 0) {
                R.layout.item_user_profile_follow_button_portrait
            } else {
                R.layout.item_user_profile_follow_button_landscape
            }
            result += LayoutViewModel<FollowButton>(
                followLayoutId,
                exposureCallback = object : ExposureCallback {
                    override fun onExposure() {
                        // Only one object type is reported per exposure. Deleted or deactivated
                        // gives the close button; otherwise following gives not_follow_btn and not
                        // following gives follow_btn, the only case with has_follow_btn 1.
                        // Example: active, isFollowing true gives not_follow_btn with 0.
                        if (isDeactivated || isDeleted) {
                            DefaultTrackEvent.Builder(eventName = "view")
                                .page(page = "user_card")
                                .putCtx(key = "has_follow_btn", value = "0")
                                .putCtx(key = "card_sdk_user_id", value = sdkUserId)
                                .objectType(objectType = "user_card_close_button")
                                .build()
                                .submit()
                        } else {
                            if (isFollowing) {
                                DefaultTrackEvent.Builder(eventName = "view")
                                    .page(page = "user_card")
                                    .putCtx(key = "has_follow_btn", value = "0")
                                    .putCtx(key = "card_sdk_user_id", value = sdkUserId)
                                    .objectType(objectType = "not_follow_btn")
                                    .build()
                                    .submit()
                            } else {
                                DefaultTrackEvent.Builder(eventName = "view")
                                    .page(page = "user_card")
                                    .putCtx(key = "has_follow_btn", value = "1")
                                    .putCtx(key = "card_sdk_user_id", value = sdkUserId)
                                    .objectType(objectType = "follow_btn")
                                    .build()
                                    .submit()
                            }
                        }
                    }
                },
            ).apply {
                setModel(
                    FollowButton(
                        userId = sdkUserId,
                        isSelf = isSelf,
                        isDeleted = isDeleted,
                        isDeactivated = isDeactivated,
                        isFollowing = isFollowing,
                        followedBy = followedBy,
                    ),
                )
                onCreateViewHolder {
                    val followButtonBinder = FollowButtonBinder(
                        followBtn = itemView.findViewById(R.id.item_user_profile_follow_btn),
                        state = this@UserProfileState,
                        fragment = fragment,
                        viewModel = viewModel,
                    )
                    onBindViewHolder(followButtonBinder)
                }
                // Unlike the constructor callback, this block reads the FollowButton model from
                // the holder's adapter_item tag, so it reports the flags of the model currently
                // bound. A missing tag, a tag that is not a ViewModel, or a null model sends
                // nothing.
                onExposure {
                    (itemView.getTag(com.taptap.sdk.components.androidx.R.id.adapter_item) as? ViewModel)?.let { viewModel ->
                        (viewModel.model as FollowButton?)?.let { model ->
                            if (model.isDeactivated || model.isDeleted) {
                                DefaultTrackEvent.Builder(eventName = "view")
                                    .page(page = "user_card")
                                    .putCtx(key = "has_follow_btn", value = "0")
                                    .putCtx(key = "card_sdk_user_id", value = sdkUserId)
                                    .objectType(objectType = "user_card_close_button")
                                    .build()
                                    .submit()
                            } else {
                                if (model.isFollowing) {
                                    DefaultTrackEvent.Builder(eventName = "view")
                                        .page(page = "user_card")
                                        .putCtx(key = "has_follow_btn", value = "0")
                                        .putCtx(key = "card_sdk_user_id", value = sdkUserId)
                                        .objectType(objectType = "not_follow_btn")
                                        .build()
                                        .submit()
                                } else {
                                    DefaultTrackEvent.Builder(eventName = "view")
                                        .page(page = "user_card")
                                        .putCtx(key = "has_follow_btn", value = "1")
                                        .putCtx(key = "card_sdk_user_id", value = sdkUserId)
                                        .objectType(objectType = "follow_btn")
                                        .build()
                                        .submit()
                                }
                            }
                        }
                    }
                }
            }
        }

        // The returned list always has at least two items, the header and one of the relation or
        // follow-button rows.
        return result
    }

    /**
     * uniqueId joins a per-row prefix with the user id, so each row type stays distinct for the
     * same user; for userId 42 it is user_profile_header_42. It is declared in the body, so the
     * generated equals, hashCode and copy leave it out.
     */
    internal data class Header(
        val userId: String,
        val avatarUrl: String,
        val backgroundAveColor: String = "",
        val backgroundUrl: String?,
        val nickname: String,
        val isDeleted: Boolean,
        val isDeactivated: Boolean,
    ) : SameModel {
        override var uniqueId: String = "user_profile_header_$userId"
    }

    /**
     * label and value are display strings; the uniqueId prefix keeps this row apart from the other
     * rows of the same user.
     */
    internal data class GameDuration(
        val userId: String,
        val label: String,
        val value: String,
    ) : SameModel {
        override var uniqueId: String = "user_profile_game_duration_$userId"
    }

    /**
     * Both counts are shown as completed/total; hasPlatinum only switches the icon.
     */
    internal data class Achievement(
        val userId: String,
        val label: String,
        val achievementTotalCount: Int,
        val achievementCompletedCount: Int,
        val hasPlatinum: Boolean,
    ) : SameModel {
        override var uniqueId: String = "user_profile_achievement_$userId"
    }

    /**
     * rank and rankDisplay are both nullable; getRankText decides which one is shown.
     */
    internal data class LeaderBoard(
        val sdkUserId: String,
        val leaderboardId: String,
        val leaderboardName: String,
        val rank: Int?,
        val rankDisplay: String?,
    ) : SameModel {
        override var uniqueId: String = "user_profile_leaderboard_$sdkUserId"
    }

    /**
     * Built only for a mutual follow of an active account, so in practice both follow flags are
     * true and both account flags are false.
     */
    internal data class Relation(
        val userId: String,
        val isDeleted: Boolean,
        val isDeactivated: Boolean,
        val isFollowing: Boolean,
        val followedBy: Boolean,
    ) : SameModel {
        override var uniqueId: String = "user_profile_relation_$userId"
    }

    /**
     * Holds every flag the button's label, color, background and click branch depend on, so a
     * rebind with a new model changes all of them together.
     */
    internal data class FollowButton(
        val userId: String,
        val isDeleted: Boolean,
        val isDeactivated: Boolean,
        val isSelf: Boolean,
        val isFollowing: Boolean,
        val followedBy: Boolean,
    ) : SameModel {
        override var uniqueId: String = "user_profile_follow_button_$userId"
    }

    /**
     * A deleted or deactivated account shows a fixed label in place of the nickname, whatever the
     * nickname holds.
     */
    private fun getUsernameText(model: Header): String {
        return if (model.isDeleted || model.isDeactivated) {
            "该账号已注销"
        } else {
            model.nickname
        }
    }

    /**
     * A numeric rank wins and gets a # prefix; otherwise rankDisplay is used, and "--" when
     * rankDisplay is null or empty. Examples: rank 5 gives "#5"; rank null with rankDisplay "100+"
     * gives "100+"; rank null with rankDisplay null gives "--".
     */
    private fun getRankText(model: LeaderBoard): String? {
        return if (model.rank == null) {
            if (!model.rankDisplay.isNullOrEmpty()) {
                model.rankDisplay
            } else {
                "--"
            }
        } else {
            "#${model.rank}"
        }
    }

    /**
     * Ranks 1, 2 and 3 each get their own color resource. Any other rank, including a null rank
     * that shows rankDisplay or "--", gets gray_08.
     */
    private fun getRankTextColor(context: Context, model: LeaderBoard): Int {
        return when (model.rank) {
            1 -> {
                ContextCompat.getColor(
                    context,
                    com.taptap.sdk.common.R.color.tap_sdk_common_FDDA58,
                )
            }
            2 -> {
                ContextCompat.getColor(
                    context,
                    com.taptap.sdk.common.R.color.tap_sdk_common_BDBDBD,
                )
            }
            3 -> {
                ContextCompat.getColor(
                    context,
                    com.taptap.sdk.common.R.color.tap_sdk_common_C89A7B,
                )
            }
            else -> {
                ContextCompat.getColor(
                    context,
                    com.taptap.sdk.common.R.color.tap_sdk_common_gray_08,
                )
            }
        }
    }

    /**
     * The close label wins for deleted, deactivated or self. Otherwise isFollowing with followedBy
     * gives the mutual label, isFollowing alone gives the followed label, and not following gives
     * the follow label even when followedBy is true.
     */
    private fun getFollowBtnText(model: FollowButton): String {
        return if (model.isDeleted || model.isDeactivated || model.isSelf) {
            "关闭"
        } else {
            if (model.isFollowing && model.followedBy) {
                "互相关注"
            } else if (model.isFollowing && !model.followedBy) {
                "已关注"
            } else {
                "关注"
            }
        }
    }

    /**
     * Gray text is used for the close state and for any followed user. Only the not-following
     * state uses the white button label color, which sits on the primary fill chosen in
     * getFollowButtonBackground.
     */
    private fun getFollowButtonTextColor(model: FollowButton, context: Context): Int {
        return if (model.isDeleted || model.isDeactivated || model.isSelf) {
            ContextCompat.getColor(
                context,
                com.taptap.sdk.common.R.color.tap_sdk_common_gray_07,
            )
        } else {
            if (model.isFollowing) {
                ContextCompat.getColor(
                    context,
                    com.taptap.sdk.common.R.color.tap_sdk_common_gray_07,
                )
            } else {
                ContextCompat.getColor(
                    context,
                    com.taptap.sdk.common.R.color.tap_sdk_extension_buttonlabel_white,
                )
            }
        }
    }

    /**
     * Picks one of three ShapeSpec builders and turns it into a Drawable, in the same case order
     * as getFollowButtonTextColor.
     */
    private fun getFollowButtonBackground(model: FollowButton, context: Context): Drawable {
        return if (model.isDeleted || model.isDeactivated || isSelf) {
            closedShape(context).shapeDrawable()
        } else {
            if (model.isFollowing) {
                followingShape(context).shapeDrawable()
            } else {
                notFollowingShape(context).shapeDrawable()
            }
        }
    }

    /**
     * Tracking flag as a string: not following gives "1" and following gives "0".
     */
    private fun hasFollowBtn(following: Boolean) = if (!following) {
        "1"
    } else {
        "0"
    }

    private fun closedShape(context: Context) =
        ShapeSpec(context.getColor(com.taptap.sdk.common.R.color.tap_sdk_common_gray_02), cornerRadius(context))

    /**
     * Same gray_02 fill and radius as closedShape, with gray_07 and 1 as extra arguments to
     * ShapeSpec.
     */
    private fun followingShape(context: Context) = ShapeSpec(
        context.getColor(com.taptap.sdk.common.R.color.tap_sdk_common_gray_02),
        cornerRadius(context),
        context.getColor(com.taptap.sdk.common.R.color.tap_sdk_common_gray_07),
        1,
    )

    private fun notFollowingShape(context: Context) =
        ShapeSpec(context.getColor(com.taptap.sdk.common.R.color.tap_sdk_common_primary), cornerRadius(context))

    /**
     * Converts 8 dp to pixels with the display density; for example a density of 2.75 gives 22 px.
     */
    private fun cornerRadius(context: Context) = 8 * context.resources.displayMetrics.density

    /**
     * Invoked on every bind with the Header model; it sets the name text, the images and, when
     * parsable, a background color.
     */
    internal class HeaderBinder(
        private val state: UserProfileState,
        private val backgroundIv: RoundedImageView,
        private val fragment: Fragment,
        private val avatarIv: ImageView,
        private val usernameTv: TextView,
    ) : (Header) -> Unit {
        override fun invoke(model: Header) {
            usernameTv.text = state.getUsernameText(model)
            // Remote images are not fetched: the placeholders stand on the header.
            avatarIv.setImageResource(R.drawable.ic_placeholder_avatar)
            backgroundIv.setImageResource(R.drawable.ic_placeholder_user_profile_header)
            // Color.parseColor throws on an unparseable string; runCatching turns that into a
            // failure, so onSuccess is skipped and the background stays as it was.
            runCatching { Color.parseColor(model.backgroundAveColor) }.onSuccess {
                backgroundIv.setBackgroundColor(it)
            }
        }
    }

    /**
     * Looks up both text views once per holder; the typed bind block then only assigns the model's
     * label and value.
     */
    internal class GameDurationOnCreate : (ItemViewHolder) -> Unit {
        override fun invoke(vh: ItemViewHolder) {
            val label = vh.itemView.findViewById<TextView>(R.id.item_user_profile_game_duration_label)
            val value = vh.itemView.findViewById<TextView>(R.id.item_user_profile_game_duration_value)
            vh.onBindViewHolder<GameDuration> {
                label.text = it.label
                value.text = it.value
            }
        }
    }

    /**
     * The icon is set on every bind, so a reused holder switches between the platinum and plain
     * icons with the model. The value text shows completed over total, for example 3 of 10 gives
     * "3/10".
     */
    internal class AchievementOnCreate : (ItemViewHolder) -> Unit {
        override fun invoke(vh: ItemViewHolder) {
            val icon = vh.itemView.findViewById<ImageView>(R.id.item_user_profile_achievement_icon)
            val label = vh.itemView.findViewById<TextView>(R.id.item_user_profile_achievement_label_text)
            val value = vh.itemView.findViewById<TextView>(R.id.item_user_profile_achievement_value_text)
            vh.onBindViewHolder<Achievement> {
                icon.setImageResource(if (it.hasPlatinum) R.drawable.ic_achievement_platinum else R.drawable.ic_achievement)
                label.text = it.label
                value.text = "${it.achievementCompletedCount}/${it.achievementTotalCount}"
            }
        }
    }

    /**
     * Keeps the state only for its rank text and color helpers; the name comes straight from the
     * model.
     */
    internal class LeaderboardBinder(
        private val rankName: TextView,
        private val rankValue: TextView,
        private val state: UserProfileState,
    ) : (LeaderBoard) -> Unit {
        override fun invoke(model: LeaderBoard) {
            rankName.text = model.leaderboardName
            rankValue.text = state.getRankText(model)
            // The color is resolved through the TextView's own context, so no fragment reference
            // is needed.
            rankValue.setTextColor(state.getRankTextColor(rankValue.context, model))
        }
    }

    /** Opens the leaderboard that the card's rank is on. */
    internal class LeaderboardClickListener(
        private val vh: ItemViewHolder,
        private val viewModel: UserProfileViewModel,
        private val fragment: Fragment,
        private val state: UserProfileState,
    ) : View.OnClickListener {
        /**
         * The model is read from the adapter_item tag at click time; if the tag or its model is
         * missing or of another type, the click does nothing and no event is sent.
         */
        override fun onClick(v: View) {
            val model = (vh.itemView.getTag(com.taptap.sdk.components.androidx.R.id.adapter_item) as? ViewModel)
                ?.model as? LeaderBoard ?: return
            trackClick(state.sdkUserId, "user_card_leader_board_button", state.hasFollowBtn(state.isFollowing))
            // requireActivity throws IllegalStateException if the fragment is no longer attached
            // when the click arrives.
            TapTapLeaderboard.openLeaderboard(fragment.requireActivity(), model.leaderboardId, LeaderboardCollection.PUBLIC)
        }
    }

    /**
     * Sets text, color, background and click action from the bound model; all four use the same
     * flags, so a rebind keeps them consistent.
     */
    internal class FollowButtonBinder(
        private val followBtn: TextView,
        private val state: UserProfileState,
        private val fragment: Fragment,
        private val viewModel: UserProfileViewModel,
    ) : (FollowButton) -> Unit {
        override fun invoke(model: FollowButton) {
            val context = followBtn.context
            followBtn.text = state.getFollowBtnText(model)
            followBtn.setTextColor(state.getFollowButtonTextColor(model, context))
            followBtn.background = state.getFollowButtonBackground(model, context)
            // A new listener is installed on every bind and captures that bind's model, so a click
            // always acts on the latest bound flags. The click event is submitted before each
            // action runs.
            followBtn.setDebounceClickListener {
                if (model.isDeleted || model.isDeactivated || model.isSelf) {
                    trackClick(model.userId, "user_card_close_button", "0")
                    // The close branch ends the host activity rather than only dismissing a view.
                    fragment.requireActivity().finish()
                } else if (model.isFollowing) {
                    trackClick(model.userId, "not_follow_btn", "0")
                    // Unfollow runs only after the dialog's confirm button; cancel leaves the
                    // follow state untouched.
                    confirmUnfollow(fragment) { viewModel.unfollow(model.userId) }
                } else {
                    trackClick(model.userId, "follow_btn", "1")
                    // Following goes straight to the view model with no confirmation.
                    viewModel.follow(model.userId)
                }
            }
        }
    }

    /**
     * Installs one click listener at holder creation. It uses state.sdkUserId rather than a bound
     * model, because the relation row only ever shows this state's user.
     */
    internal class RelationOnCreate(
        private val fragment: Fragment,
        private val state: UserProfileState,
        private val viewModel: UserProfileViewModel,
    ) : (ItemViewHolder) -> Unit {
        override fun invoke(vh: ItemViewHolder) {
            vh.itemView.findViewById<View>(R.id.profile_unfollow_container).setDebounceClickListener {
                trackClick(state.sdkUserId, "not_follow_btn", "0")
                confirmUnfollow(fragment) { viewModel.unfollow(state.sdkUserId) }
            }
        }
    }

    /**
     * Each exposure class only supplies an object type; trackView adds the bound model's uniqueId
     * as the item field.
     */
    internal class HeaderOnExposure : (ItemViewHolder) -> Unit {
        override fun invoke(vh: ItemViewHolder) = trackView(vh, "user_card")
    }

    internal class GameDurationOnExposure : (ItemViewHolder) -> Unit {
        override fun invoke(vh: ItemViewHolder) = trackView(vh, "user_card_game_duration")
    }

    internal class AchievementOnExposure : (ItemViewHolder) -> Unit {
        override fun invoke(vh: ItemViewHolder) = trackView(vh, "user_card_achievement")
    }

    /**
     * Private helpers shared by the nested binder, listener and exposure classes; they keep no
     * state between calls.
     */
    private companion object {
        /** Asks before unfollowing; [onConfirm] runs only on the confirm button. */
        fun confirmUnfollow(fragment: Fragment, onConfirm: () -> Unit) {
            // A plain Dialog with a fixed layout. Both buttons dismiss it, and the confirm button
            // calls onConfirm after dismissing. Nothing runs if the dialog is closed any other
            // way.
            val dialog = Dialog(fragment.requireContext())
            dialog.setContentView(R.layout.user_profile_unfollow_dialog)
            dialog.findViewById<View>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
            dialog.findViewById<View>(R.id.btn_confirm).setOnClickListener {
                dialog.dismiss()
                onConfirm()
            }
            dialog.show()
        }

        /**
         * Sends a click event on the user_card page; the caller supplies has_follow_btn, using "1"
         * only for the follow action.
         */
        fun trackClick(sdkUserId: String, objectType: String, hasFollowBtn: String) {
            DefaultTrackEvent.Builder(eventName = "click")
                .page(page = "user_card")
                .putCtx(key = "has_follow_btn", value = hasFollowBtn)
                .putCtx(key = "card_sdk_user_id", value = sdkUserId)
                .objectType(objectType = objectType)
                .build()
                .submit()
        }

        fun trackView(vh: ItemViewHolder, objectType: String) {
            // Returns without sending anything when the holder's tag holds no ViewModel or its
            // model is not a SameModel, so no event goes out without an item id.
            val model = (vh.itemView.getTag(com.taptap.sdk.components.androidx.R.id.adapter_item) as? ViewModel)
                ?.model as? SameModel ?: return
            DefaultTrackEvent.Builder(eventName = "view")
                .page(page = "user_card")
                .putCtx(key = "item", value = model.uniqueId)
                .objectType(objectType = objectType)
                .build()
                .submit()
        }
    }
}
