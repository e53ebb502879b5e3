// Stand-in for the IntelliJ IDEA host. It builds IntelliJ's core environment (from kotlin-compiler) with Java and
// Kotlin PSI, reads the plugin's META-INF/plugin.xml, registers its application service and notification group,
// creates its actions and settings page, and performs an action on a file as the project view's and the editor's
// popup menus do. PersistentStateComponent states are loaded from and saved to the config folder, and the
// password safe keeps its secrets in a file there.
package standin

import com.cd.comment_generator.data.network.HttpClientHelper
import com.intellij.core.CoreApplicationEnvironment
import com.intellij.credentialStore.CredentialAttributes
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.mock.MockApplication
import com.intellij.mock.MockProject
import com.intellij.notification.NotificationGroupManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ex.ApplicationEx
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.diagnostic.DefaultLogger
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.pom.PomModel
import com.intellij.pom.PomModelAspect
import com.intellij.pom.PomTransaction
import com.intellij.pom.impl.PomTransactionBase
import com.intellij.pom.tree.TreeAspect
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.tree.TreeCopyHandler
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.xmlb.annotations.Transient
import org.jetbrains.kotlin.cli.common.CLIConfigurationKeys
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.cli.jvm.compiler.EnvironmentConfigFiles
import org.jetbrains.kotlin.cli.jvm.compiler.KotlinCoreEnvironment
import org.jetbrains.kotlin.config.CommonConfigurationKeys
import org.jetbrains.kotlin.config.CompilerConfiguration
import org.w3c.dom.Element
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.beans.Introspector
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.attribute.PosixFilePermissions
import java.util.Properties
import java.util.concurrent.CountDownLatch
import javax.swing.JButton
import javax.swing.JFrame
import javax.swing.JPanel
import javax.swing.SwingUtilities
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.system.exitProcess

class IdeHost(private val configDir: Path) {
    private val disposable = Disposer.newDisposable()
    val project: Project
    private val plugin: Element = IdeHost::class.java.getResourceAsStream("/META-INF/plugin.xml")
        .use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement }
    private val services: List<Any>

    init {
        // The IDE logs an error and goes on; the core's DefaultLogger throws instead.
        Logger.setFactory(Logger.Factory { name ->
            object : DefaultLogger(name) {
                override fun error(message: String?, t: Throwable?, vararg details: String?) {
                    System.err.println("ERROR [$name] $message")
                    t?.printStackTrace()
                }
            }
        })
        val configuration = CompilerConfiguration().apply {
            put(CLIConfigurationKeys.MESSAGE_COLLECTOR_KEY, MessageCollector.NONE)
            put(CommonConfigurationKeys.MODULE_NAME, "host")
        }
        project = KotlinCoreEnvironment.createForProduction(
            disposable, configuration, EnvironmentConfigFiles.JVM_CONFIG_FILES
        ).project
        // What PSI changes need beyond the core environment.
        CoreApplicationEnvironment.registerApplicationExtensionPoint(TreeCopyHandler.EP_NAME, TreeCopyHandler::class.java)
        val treeAspect = TreeAspect()
        (project as MockProject).registerService(PomModel::class.java, object : UserDataHolderBase(), PomModel {
            @Suppress("UNCHECKED_CAST")
            override fun <T : PomModelAspect?> getModelAspect(aspect: Class<T>): T = treeAspect as T

            override fun runTransaction(transaction: PomTransaction) = (transaction as PomTransactionBase).run()
        })
        // The mock application drops what is queued with invokeLater; the IDE runs it on the EDT.
        val mock = ApplicationManager.getApplication() as MockApplication
        ApplicationManager.setApplication(object : ApplicationEx by mock {
            override fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)
        }, disposable)

        mock.registerService(PasswordSafe::class.java, HostPasswordSafe(configDir.resolve("credentials.properties")))
        nodes(plugin, "notificationGroup").forEach {
            NotificationGroupManager.getInstance().registerNotificationGroup(it.getAttribute("id"))
        }
        services = nodes(plugin, "applicationService").map {
            val service = create(it.getAttribute("serviceImplementation"))
            @Suppress("UNCHECKED_CAST")
            mock.registerService(service.javaClass as Class<Any>, service)
            loadState(service)
            service
        }
    }

    private fun nodes(parent: Element, tag: String) =
        parent.getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }

    private fun create(className: String): Any = Class.forName(className).getDeclaredConstructor().newInstance()

    /** A new instance of the action that plugin.xml adds to the menu [groupId]. */
    fun action(groupId: String) = nodes(plugin, "action")
        .single { action -> nodes(action, "add-to-group").any { it.getAttribute("group-id") == groupId } }
        .let { create(it.getAttribute("class")) as AnAction }

    /**
     * Performs the action of the menu [groupId] on [path], off the EDT, as the IDE does: `update` first, then
     * `actionPerformed` only when that left it enabled and visible. With a [caret] ("line:column", both from 1,
     * or an offset) the event also holds the PSI file and an editor with its caret there. Waits until what the
     * action queued on the EDT has run, then saves the file when its text changed. Returns whether it was shown.
     */
    fun perform(groupId: String, path: Path, caret: String? = null): Boolean {
        val text = Files.readString(path)
        // A light file is writable; the core's local files are read-only.
        val file = LightVirtualFile(path.fileName.toString(), text)
        val psiFile = PsiManager.getInstance(project).findFile(file)
        val data = mutableMapOf<DataKey<*>, Any>(CommonDataKeys.PROJECT to project, CommonDataKeys.VIRTUAL_FILE to file)
        if (caret != null && psiFile != null) {
            data[CommonDataKeys.PSI_FILE] = psiFile
            data[CommonDataKeys.EDITOR] = Editor(offset(text, caret))
        }
        val event = AnActionEvent(data)
        val action = action(groupId)
        action.update(event)
        if (event.presentation.isEnabledAndVisible) action.actionPerformed(event)
        SwingUtilities.invokeAndWait {}
        if (psiFile != null && psiFile.text != text) Files.writeString(path, psiFile.text)
        return event.presentation.isEnabledAndVisible
    }

    private fun offset(text: String, caret: String): Int {
        if (!caret.contains(":")) return caret.toInt()
        val (line, column) = caret.split(":").map { it.toInt() }
        return text.lines().take(line - 1).sumOf { it.length + 1 } + column - 1
    }

    /** The settings page of plugin.xml's applicationConfigurable, as the IDE's settings dialog shows it. */
    fun settingsPage(close: () -> Unit) = SettingsPage(create(
        nodes(plugin, "applicationConfigurable").single().getAttribute("instance")
    ) as Configurable, close)

    /** Shows the settings page in a window titled with its display name, until it is closed. */
    fun showSettings() {
        val closed = CountDownLatch(1)
        SwingUtilities.invokeAndWait {
            val frame = JFrame()
            val page = settingsPage { frame.dispose() }
            frame.title = page.configurable.displayName
            frame.contentPane = page
            frame.defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE
            frame.addWindowListener(object : WindowAdapter() {
                override fun windowClosed(e: WindowEvent) = closed.countDown()
            })
            frame.setSize(560, 180)
            frame.isVisible = true
        }
        closed.await()
    }

    private fun storage(component: Any) =
        component.javaClass.getAnnotation(State::class.java)?.let { configDir.resolve(it.storages.first().value) }

    private fun stringProperties(bean: Any) = Introspector.getBeanInfo(bean.javaClass).propertyDescriptors
        .filter { it.propertyType == String::class.java && it.writeMethod != null }
        .filter { it.readMethod.getAnnotation(Transient::class.java) == null }

    private fun loadState(component: Any) {
        if (component !is PersistentStateComponent<*>) return
        val file = storage(component)?.takeIf { Files.exists(it) } ?: return
        val stored = Properties().apply { Files.newInputStream(file).use { loadFromXML(it) } }
        val state = component.state!!.javaClass.getDeclaredConstructor().newInstance()
        stringProperties(state).forEach { property ->
            stored.getProperty(property.name)?.let { property.writeMethod.invoke(state, it) }
        }
        @Suppress("UNCHECKED_CAST")
        (component as PersistentStateComponent<Any>).loadState(state)
    }

    /** Saves each component's state in its storage file, as the IDE does at exit. */
    fun saveState() = services.filterIsInstance<PersistentStateComponent<*>>().forEach { component ->
        val file = storage(component) ?: return@forEach
        val state = component.state ?: return@forEach
        val properties = Properties()
        stringProperties(state).forEach { properties.setProperty(it.name, it.readMethod.invoke(state) as String) }
        Files.createDirectories(configDir)
        Files.newOutputStream(file).use {
            properties.storeToXML(it, component.javaClass.getAnnotation(State::class.java).name)
        }
    }
}

/** The IDE's password safe, here a properties file that only its owner can read or write. */
class HostPasswordSafe(private val file: Path) : PasswordSafe() {
    private val stored = Properties().apply { if (Files.exists(file)) Files.newInputStream(file).use { load(it) } }

    override fun getPassword(attributes: CredentialAttributes): String? = stored.getProperty(attributes.serviceName)

    override fun setPassword(attributes: CredentialAttributes, password: String?) {
        if (password == null) stored.remove(attributes.serviceName) else stored.setProperty(attributes.serviceName, password)
        if (!Files.exists(file)) {
            Files.createDirectories(file.parent)
            Files.createFile(file, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")))
        }
        Files.newOutputStream(file).use { stored.store(it, null) }
    }
}

/** A configurable's page with the Apply, OK and Cancel buttons of the IDE's settings dialog. */
class SettingsPage(val configurable: Configurable, close: () -> Unit) : JPanel(BorderLayout()) {
    val apply = JButton("Apply")

    init {
        add(configurable.createComponent(), BorderLayout.CENTER)
        configurable.reset()
        apply.addActionListener { if (configurable.isModified) configurable.apply() }
        val ok = JButton("OK").apply {
            addActionListener {
                apply.doClick()
                configurable.disposeUIResources()
                close()
            }
        }
        val cancel = JButton("Cancel").apply {
            addActionListener {
                configurable.disposeUIResources()
                close()
            }
        }
        add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply { add(ok); add(cancel); add(apply) }, BorderLayout.SOUTH)
    }
}

private const val USAGE = "usage: project-view FILE | editor FILE LINE:COLUMN|OFFSET | settings"

fun main(args: Array<String>) {
    if (System.getProperty(HttpClientHelper.ENDPOINT_PROPERTY) == null) {
        val stub = GeminiStub().start()
        System.setProperty(HttpClientHelper.ENDPOINT_PROPERTY, stub.url)
        println("Gemini stand-in started on ${stub.url}")
    }
    val configDir = System.getProperty("host.config.dir") ?: "${System.getProperty("user.home")}/.comment-generator-host"
    val host = IdeHost(Paths.get(configDir))
    val shown = when (args.getOrNull(0)) {
        "project-view" -> host.perform("ProjectViewPopupMenu", Paths.get(args[1]))
        "editor" -> host.perform("EditorPopupMenu", Paths.get(args[1]), args.getOrNull(2) ?: "0")
        "settings" -> host.showSettings().let { true }
        else -> {
            println(USAGE)
            exitProcess(2)
        }
    }
    if (!shown) println("The action is hidden for ${args[1]}")
    host.saveState()
    exitProcess(0)
}
