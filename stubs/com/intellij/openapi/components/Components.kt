// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.openapi.components

import com.intellij.openapi.application.PathManager
import org.w3c.dom.Element
import java.io.File
import java.lang.reflect.*
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import kotlin.reflect.KProperty

enum class SettingsCategory { TOOLS, OTHER }

annotation class Storage(val value: String)

annotation class State(val name: String, val storages: Array<Storage>, val category: SettingsCategory = SettingsCategory.OTHER)

abstract class BaseState {
    internal val properties = mutableListOf<StoredProperty<*>>()
    var modificationCount = 0L
        private set

    fun incrementModificationCount() { modificationCount++ }

    protected fun <T> property(defaultValue: T) = StoredProperty(defaultValue, null)
    protected fun <T> property(initialValue: T, isDefault: (T) -> Boolean) = StoredProperty(initialValue, isDefault)
    protected fun string(defaultValue: String? = null) = StoredProperty(defaultValue, null)

    fun isEqualToDefault() = properties.all { it.isDefault() }
    override fun equals(other: Any?) = other is BaseState && other.javaClass == javaClass && other.properties.map { it.value } == properties.map { it.value }
    override fun hashCode() = properties.map { it.value }.hashCode()
}

class StoredProperty<T> internal constructor(private val defaultValue: T, private val isDefaultValue: ((T) -> Boolean)?) {
    internal var name = ""
    internal var value: Any? = defaultValue

    operator fun provideDelegate(thisRef: BaseState, property: KProperty<*>) = apply { name = property.name; thisRef.properties += this }

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: BaseState, property: KProperty<*>) = value as T

    operator fun setValue(thisRef: BaseState, property: KProperty<*>, newValue: T) {
        if (value != newValue) thisRef.incrementModificationCount()
        value = newValue
    }

    @Suppress("UNCHECKED_CAST")
    fun isDefault(): Boolean = isDefaultValue?.invoke(value as T) ?: (value as? BaseState)?.isEqualToDefault() ?: (value == defaultValue)
}

abstract class SimplePersistentStateComponent<T : BaseState>(initialState: T) {
    var state: T = initialState
        private set

    open fun loadState(state: T) { this.state = state }
}

// Keeps a component's state as XML in <config path>/options/<storage file>.
internal object StateStore {
    private fun target(component: Any) = component.javaClass.getAnnotation(State::class.java)?.let { state ->
        state.storages.firstOrNull()?.let { state.name to File(PathManager.getConfigPath(), "options/" + it.value) }
    }

    private fun builder() = DocumentBuilderFactory.newInstance().newDocumentBuilder()

    private fun Element.children(tag: String? = null) =
        (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { tag == null || it.tagName == tag }

    @Suppress("UNCHECKED_CAST")
    fun load(component: SimplePersistentStateComponent<*>) {
        val (name, file) = target(component)?.takeIf { it.second.isFile } ?: return
        val element = builder().parse(file).documentElement.children("component").firstOrNull { it.getAttribute("name") == name } ?: return
        (component as SimplePersistentStateComponent<BaseState>).apply { read(state, element); loadState(state) }
    }

    /**
     * Rewrites the whole file with only this component in it, whereas the platform keeps the other
     * components stored in the same file.
     */
    fun save(component: SimplePersistentStateComponent<*>) {
        val (name, file) = target(component) ?: return
        val doc = builder().newDocument()
        val element = doc.createElement("component").apply { setAttribute("name", name) }
        doc.appendChild(doc.createElement("application")).appendChild(element)
        write(component.state, element)
        file.parentFile.mkdirs()
        TransformerFactory.newInstance().newTransformer().apply { setOutputProperty(OutputKeys.INDENT, "yes") }.transform(DOMSource(doc), StreamResult(file))
    }

    private fun Element.add(tag: String) = appendChild(ownerDocument.createElement(tag)) as Element

    private fun write(state: BaseState, element: Element) = state.properties.filter { it.value != null && !it.isDefault() }.forEach {
        writeValue(it.value!!, element.add("option").apply { setAttribute("name", it.name) })
    }

    private fun writeValue(value: Any, into: Element): Unit = when (value) {
        is BaseState -> write(value, into.add(value.javaClass.simpleName))
        is Collection<*> -> into.add("list").let { list -> value.filterNotNull().forEach { writeValue(it, if (it is BaseState) list else list.add("option")) } }
        else -> into.setAttribute("value", (value as? Enum<*>)?.name ?: value.toString())
    }

    private fun read(state: BaseState, element: Element) = element.children("option").forEach { option ->
        val p = state.properties.firstOrNull { it.name == option.getAttribute("name") } ?: return@forEach
        val getter = state.javaClass.methods.firstOrNull { it.parameterCount == 0 && it.name in setOf(p.name, "get" + p.name.replaceFirstChar(Char::uppercaseChar)) }
        p.value = readValue(getter?.genericReturnType ?: p.value?.javaClass ?: return@forEach, option)
    }

    private fun rawClass(type: Type): Class<*> = when (type) {
        is ParameterizedType -> rawClass(type.rawType)
        is WildcardType -> rawClass(type.upperBounds[0])
        else -> type as Class<*>
    }

    private fun readValue(type: Type, element: Element): Any? {
        val cls = rawClass(type)
        return when {
            BaseState::class.java.isAssignableFrom(cls) -> element.children().firstOrNull()?.let { readState(cls, it) }
            Collection::class.java.isAssignableFrom(cls) -> {
                val itemType = (type as? ParameterizedType)?.actualTypeArguments?.get(0) ?: String::class.java
                element.children("list").firstOrNull()?.children().orEmpty()
                    .map { if (it.tagName == "option") readValue(itemType, it) else readState(rawClass(itemType), it) }.toMutableList()
            }
            else -> element.getAttribute("value").let { text ->
                when (cls.name) {
                    "boolean", "java.lang.Boolean" -> text.toBoolean()
                    "long", "java.lang.Long" -> text.toLong()
                    "int", "java.lang.Integer" -> text.toInt()
                    else -> if (cls.isEnum) cls.enumConstants.firstOrNull { (it as Enum<*>).name == text } else text
                }
            }
        }
    }

    private fun readState(cls: Class<*>, element: Element) =
        (cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance() as BaseState).apply { read(this, element) }
}
