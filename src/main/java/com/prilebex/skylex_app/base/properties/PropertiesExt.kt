/*
 * Extension helpers connect observable properties to views in fragments and activities. Each
 * binder wraps a view update in a listener and hands it to bind, which calls the property's
 * subscribe inside a lifecycle coroutine launched with launchWhenStarted. Text, enabled and
 * visibility binders write each value onto a view, adapter binders rebuild the EasyAdapter items
 * from the whole list, and the loader binder passes loading states to a placeholder.
 */
package com.prilebex.skylex_app.base.properties

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.prilebex.skylex_app.base.loading.LoadingPlaceholder
import com.prilebex.skylex_app.base.vm.LoadingState
import ru.surfstudio.android.easyadapter.EasyAdapter
import ru.surfstudio.android.easyadapter.ItemList
import ru.surfstudio.android.easyadapter.controller.BindableItemController

fun <T> Fragment.bind(property: AbstractObservableProperty<T>, listener: (T) -> Unit) {
        // The fragment's view lifecycle is used, so this must be called once the view exists, for
        // example in onViewCreated, because viewLifecycleOwner throws before that.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            property.subscribe(listener)
        }
}

fun Fragment.bindText(property: StringObservableProperty, view: TextView) =
        bind(property) { view.apply { text = it } }

fun Fragment.bindEnabled(property: BooleanObservableProperty, view: View) =
        bind(property) { view.isEnabled = it }

fun Fragment.bindVisible(property: BooleanObservableProperty, view: View) =
        bind(property) { viewVisible -> view.isVisible = viewVisible }

fun <T> Fragment.bindAdapter(property: ListObservableProperty<T>, adapter: EasyAdapter, controller: BindableItemController<T, *>, action: () -> Unit = {}) =
        bind(property) {
            adapter.setItems(ItemList.create().addAll(it, controller))
            // Runs after the new items are set, so callers can react to the updated list.
            action()
        }

/**
 * The provider picks a controller for each item, for lists that mix item types.
 */
fun <T> Fragment.bindAdapter(property: ListObservableProperty<T>, adapter: EasyAdapter, controllerProvider: ItemList.BindableItemControllerProvider<T>) =
        bind(property) {
            adapter.setItems(ItemList.create().addAll(it, controllerProvider))
        }

fun Fragment.bindLoader(property: AbstractObservableProperty<LoadingState>, loader: LoadingPlaceholder) =
    bind(property) { loader.renderLoading(it) }


fun <T> AppCompatActivity.bind(property: AbstractObservableProperty<T>, listener: (T) -> Unit) {
    // An activity has no separate view lifecycle, so the activity's own scope is used.
    lifecycleScope.launchWhenStarted {
        property.subscribe(listener)
    }
}

fun AppCompatActivity.bindText(property: StringObservableProperty, view: TextView) =
    bind(property) { view.apply { text = it } }

fun AppCompatActivity.bindEnabled(property: BooleanObservableProperty, view: View) =
    bind(property) { view.isEnabled = it }

fun AppCompatActivity.bindVisible(property: BooleanObservableProperty, view: View) =
    bind(property) { viewVisible -> view.isVisible = viewVisible }

fun <T> AppCompatActivity.bindAdapter(property: ListObservableProperty<T>, adapter: EasyAdapter, controller: BindableItemController<T, *>) =
    bind(property) { adapter.setItems(ItemList.create().addAll(it, controller)) }

/**
 * The same as [Fragment.bind], with the fragment passed as an argument.
 */
@JvmName("bindToFragment")
fun <T> bind(fragment: Fragment, property: AbstractObservableProperty<T>, listener: (T) -> Unit) =
    fragment.bind(property, listener)

/**
 * JvmName keeps this apart from the Fragment.bindText extension, which would otherwise compile to
 * the same static JVM signature.
 */
@JvmName("bindTextToFragment")
fun bindText(fragment: Fragment, property: StringObservableProperty, view: TextView) =
    fragment.bindText(property, view)
