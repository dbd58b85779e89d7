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
        q: Ref.IntRef,
        manager: LinearLayoutManager,
        q1: Ref.IntRef,
        i: Int,
        view: RecyclerView,
        z: Boolean,
        i2: Int,
        a: (() -> Unit)?,
        integer: Int?
    ) {
        q.element = manager.findFirstVisibleItemPosition()
        q1.element = manager.findLastVisibleItemPosition()
        if (q.element <= i && i <= q1.element) {
            view.scrollBy(0, if (z) i2 / 2 else -i2 / 2)
            view.post {
                scrollAndAttach(view, i, manager, a)
            }
        } else {
            manager.scrollToPosition(i)
            view.post {
                scrollByOffset(integer, view, z, i2, manager, i, a)
            }
        }
    }

    private fun scrollAndAttach(view: RecyclerView, i: Int, manager: LinearLayoutManager, a: (() -> Unit)?) {
        view.smoothScrollToPosition(i)
        attachScrollListener(view, manager, i, a)
    }

    private fun scrollByOffset(
        integer: Int?,
        view: RecyclerView,
        z: Boolean,
        i2: Int,
        manager: LinearLayoutManager,
        i: Int,
        a: (() -> Unit)?
    ) {
        if (integer != null) {
            val off = integer
            view.scrollBy(0, if (z) -off else off)
            view.post {
                scrollStepOne(i2, view, z, manager, i, a)
            }
        } else {
            scrollBy(view, z, i2)
            view.post {
                scrollStepThree(i2, view, z, manager, i, a)
            }
        }
    }

    private fun scrollStepOne(
        i2: Int,
        view: RecyclerView,
        z: Boolean,
        manager: LinearLayoutManager,
        i: Int,
        a: (() -> Unit)?
    ) {
        scrollBy(view, z, i2)
        view.post {
            scrollStepTwo(i2, view, z, manager, i, a)
        }
    }

    private fun scrollStepTwo(
        i2: Int,
        view: RecyclerView,
        z: Boolean,
        manager: LinearLayoutManager,
        i: Int,
        a: (() -> Unit)?
    ) {
        smoothScrollBy(view, z, i2)
        attachScrollListener(view, manager, i, a)
    }

    private fun scrollStepThree(
        i2: Int,
        view: RecyclerView,
        z: Boolean,
        manager: LinearLayoutManager,
        i: Int,
        a: (() -> Unit)?
    ) {
        smoothScrollBy(view, z, i2)
        attachScrollListener(view, manager, i, a)
    }

    private fun scrollBy(view: RecyclerView, z: Boolean, i2: Int) {
        view.scrollBy(0, if (z) i2 else -i2)
    }

    private fun smoothScrollBy(view: RecyclerView, z: Boolean, i2: Int) {
        view.smoothScrollBy(0, if (z) -i2 else i2)
    }

    override suspend fun invoke(scope: CoroutineScope) {
        val manager = (view.layoutManager as? LinearLayoutManager)
            ?: throw IllegalStateException("Need to be used with a LinearLayoutManager or subclass of it")
        val screenHalf = Utils.orZero(DeviceConfig.screenHeight * 0.5).toInt()
        val q = Ref.IntRef()
        q.element = manager.findFirstVisibleItemPosition()
        val q1 = Ref.IntRef()
        q1.element = manager.findLastVisibleItemPosition()
        if (q.element <= position && position <= q1.element) {
            view.smoothScrollToPosition(position)
            attachScrollListener(view, manager, position, callback)
        } else {
            view.scrollBy(0, (if (reverse) -screenHalf else screenHalf) / 2)
            val target = view
            target.post {
                scrollTowardTarget(q, manager, q1, position, target, reverse, screenHalf, callback, offset)
            }
        }
    }
}
