package chat.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import device.DeviceConfig
import extensions.Utils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class ScrollToPositionTask(
    private val view: RecyclerView,
    private val position: Int,
    private val reverse: Boolean,
    private val callback: (() -> Unit)?,
    private val offset: Int?
) : suspend (CoroutineScope) -> Unit {

    private fun attachScrollListener(
        view: RecyclerView,
        manager: LinearLayoutManager,
        position: Int,
        callback: (() -> Unit)?
    ) {
        view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstVisible: Int = manager.findFirstVisibleItemPosition()
                val lastVisible: Int = manager.findLastVisibleItemPosition()
                if (position in firstVisible..lastVisible) {
                    recyclerView.removeOnScrollListener(this)
                    callback?.invoke()
                }
            }
        })
    }

    private fun scrollTowardTarget(
        firstVisible: Ref.IntRef,
        manager: LinearLayoutManager,
        lastVisible: Ref.IntRef,
        position: Int,
        view: RecyclerView,
        reverse: Boolean,
        screenHalf: Int,
        callback: (() -> Unit)?,
        offset: Int?
    ) {
        firstVisible.element = manager.findFirstVisibleItemPosition()
        lastVisible.element = manager.findLastVisibleItemPosition()
        if (firstVisible.element <= position && position <= lastVisible.element) {
            view.scrollBy(0, if (reverse) screenHalf / 2 else -screenHalf / 2)
            view.post {
                scrollAndAttach(view, position, manager, callback)
            }
        } else {
            manager.scrollToPosition(position)
            view.post {
                scrollByOffset(offset, view, reverse, screenHalf, manager, position, callback)
            }
        }
    }

    private fun scrollAndAttach(view: RecyclerView, position: Int, manager: LinearLayoutManager, callback: (() -> Unit)?) {
        view.smoothScrollToPosition(position)
        attachScrollListener(view, manager, position, callback)
    }

    private fun scrollByOffset(
        offset: Int?,
        view: RecyclerView,
        reverse: Boolean,
        screenHalf: Int,
        manager: LinearLayoutManager,
        position: Int,
        callback: (() -> Unit)?
    ) {
        if (offset != null) {
            view.scrollBy(0, if (reverse) -offset else offset)
            view.post {
                scrollStepOne(screenHalf, view, reverse, manager, position, callback)
            }
        } else {
            scrollBy(view, reverse, screenHalf)
            view.post {
                scrollStepThree(screenHalf, view, reverse, manager, position, callback)
            }
        }
    }

    private fun scrollStepOne(
        screenHalf: Int,
        view: RecyclerView,
        reverse: Boolean,
        manager: LinearLayoutManager,
        position: Int,
        callback: (() -> Unit)?
    ) {
        scrollBy(view, reverse, screenHalf)
        view.post {
            scrollStepTwo(screenHalf, view, reverse, manager, position, callback)
        }
    }

    private fun scrollStepTwo(
        screenHalf: Int,
        view: RecyclerView,
        reverse: Boolean,
        manager: LinearLayoutManager,
        position: Int,
        callback: (() -> Unit)?
    ) {
        smoothScrollBy(view, reverse, screenHalf)
        attachScrollListener(view, manager, position, callback)
    }

    private fun scrollStepThree(
        screenHalf: Int,
        view: RecyclerView,
        reverse: Boolean,
        manager: LinearLayoutManager,
        position: Int,
        callback: (() -> Unit)?
    ) {
        smoothScrollBy(view, reverse, screenHalf)
        attachScrollListener(view, manager, position, callback)
    }

    private fun scrollBy(view: RecyclerView, reverse: Boolean, screenHalf: Int) {
        view.scrollBy(0, if (reverse) screenHalf else -screenHalf)
    }

    private fun smoothScrollBy(view: RecyclerView, reverse: Boolean, screenHalf: Int) {
        view.smoothScrollBy(0, if (reverse) -screenHalf else screenHalf)
    }

    override suspend fun invoke(scope: CoroutineScope) {
        val manager = (view.layoutManager as? LinearLayoutManager)
            ?: throw IllegalStateException("Need to be used with a LinearLayoutManager or subclass of it")
        val screenHalf = Utils.orZero(DeviceConfig.screenHeight * 0.5).toInt()
        val firstVisible = Ref.IntRef()
        firstVisible.element = manager.findFirstVisibleItemPosition()
        val lastVisible = Ref.IntRef()
        lastVisible.element = manager.findLastVisibleItemPosition()
        if (firstVisible.element <= position && position <= lastVisible.element) {
            view.smoothScrollToPosition(position)
            attachScrollListener(view, manager, position, callback)
        } else {
            view.scrollBy(0, (if (reverse) -screenHalf else screenHalf) / 2)
            view.post {
                scrollTowardTarget(firstVisible, manager, lastVisible, position, view, reverse, screenHalf, callback, offset)
            }
        }
    }
}
