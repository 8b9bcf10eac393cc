/*
 * Shows a search dialog for finding stock codes and adding them to a list. show() builds a search
 * field over a scrolling result area and opens the dialog. Each text change in the field goes to
 * SearchListener, which runs AStockCore.queryCode off the UI thread and then rebuilds the result
 * rows on the main dispatcher. The listener and the dialog's disposal share loadJob, so only the
 * most recent query can replace the list, and closing the dialog cancels any query still running.
 */
package com.ellera.astock.ui

import com.ellera.astock.bundle.AStockBundle
import com.ellera.astock.core.AStockCore
import com.ellera.astock.core.data.AStockCode
import com.ellera.astock.telemetry.AStockTelemetry
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.JBColor
import com.intellij.ui.SearchTextField
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.awt.Component
import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.event.DocumentEvent

/**
 * source is passed to every telemetry event from this dialog; containsCode decides whether a
 * result row starts with its ADD button disabled.
 */
class AddCodeDialog(private val source: String, private val containsCode: (AStockCode) -> Boolean) {

    /**
     * Holds the running query. It is replaced on each new keyword and cleared by cancelLoad.
     */
    private var loadJob: Job? = null

    /**
     * Rebuilds the whole dialog on every call. callback receives each code the user adds.
     */
    fun show(callback: (AStockCode) -> Unit) {
        val codeListScrollPane = JBScrollPane()

        val searchField = SearchTextField(true).apply {
            addDocumentListener(SearchListener(this, codeListScrollPane, callback))
        }
        val dialogPanel: DialogPanel = panel {
            row {
                cell(searchField)
                    .horizontalAlign(HorizontalAlign.FILL)
            }
            row {
                resizableRow()
                scrollCell(codeListScrollPane).align(Align.FILL)
            }
        }

        // The same size is set as preferred and minimum, so the panel opens at 300x500 and cannot
        // shrink below that.
        val dialogSize = Dimension(300, 500)
        dialogPanel.preferredSize = dialogSize
        dialogPanel.minimumSize = dialogSize

        DialogBuilder().apply {
            title(AStockBundle.message("AStock.AddCodeDialog.title"))
            centerPanel(dialogPanel).setPreferredFocusComponent(searchField)
            // Removes the default actions so the dialog has no OK or Cancel buttons; rows are
            // added only through their ADD buttons.
            removeAllActions()
            // Cancels an unfinished query when the dialog is disposed, so its result is never
            // written into a closed dialog.
            addDisposable {
                cancelLoad()
            }
            show()
        }

        // This runs only after show() returns.
        AStockTelemetry.ADD_CODE_DIALOG_SHOW.log(source)
    }

    /**
     * Builds one row per result, in the order given. Returning true from callback disables that
     * row's button, which blocks adding the same code twice while these results are shown.
     */
    private fun buildCodeList(result: List<AStockCode>, callback: (AStockCode) -> Boolean): Component {
        val listPanel = JPanel().apply {
            border = BorderFactory.createEmptyBorder(0, 8, 0, 8)
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
        }
        result.forEach { data ->
            val itemPanel = JPanel(GridBagLayout())
            itemPanel.border = BorderFactory.createMatteBorder(0, 0, 1, 0, JBColor.border())
            // Caps each row at 30 pixels high so BoxLayout does not stretch rows to fill the
            // panel's height.
            itemPanel.maximumSize = Dimension(400, 30)

            val codeLabel = JBLabel(data.code)
            val nameLabel = JBLabel(data.name)
            val addButton = JButton().apply {
                text = "ADD"
                isEnabled = !containsCode(data)
                addActionListener {
                    if (callback(data)) {
                        isEnabled = false
                    }
                }
            }

            // One constraints object is reused for all three cells. This works because
            // GridBagLayout copies the constraints on each add. The code sits in column 0, the
            // name spans columns 1 and 2, and the button sits in column 3.
            val gridBagConstraints = GridBagConstraints().apply {
                anchor = GridBagConstraints.WEST
                gridx = 0
                gridy = 0
                gridwidth = 1
                gridheight = 1
                weightx = 0.5
                weighty = 0.1
            }
            itemPanel.add(codeLabel, gridBagConstraints)

            gridBagConstraints.apply {
                anchor = GridBagConstraints.CENTER
                gridx = 1
                gridy = 0
                gridwidth = 2
                gridheight = 1
                weightx = 0.5
                weighty = 0.1
            }
            itemPanel.add(nameLabel, gridBagConstraints)

            gridBagConstraints.apply {
                anchor = GridBagConstraints.EAST
                gridx = 3
                gridy = 0
                gridwidth = 1
                gridheight = 1
                weightx = 0.5
                weighty = 0.1
            }
            itemPanel.add(addButton, gridBagConstraints)

            listPanel.add(itemPanel)
        }
        return listPanel
    }

    /**
     * Safe to call when no query is running.
     */
    private fun cancelLoad() {
        loadJob?.cancel()
        loadJob = null
    }

    inner class SearchListener(
        private val searchField: SearchTextField,
        private val codeListScrollPane: JBScrollPane,
        private val callback: (AStockCode) -> Unit
    ) : DocumentAdapter() {

        override fun textChanged(event: DocumentEvent) {
            val keyword = searchField.text
            // A blank keyword returns early without clearing the list, so the previous results
            // stay visible.
            if (keyword.isNullOrBlank()) {
                return
            }

            // Cancels the previous query first, so a slow earlier search cannot overwrite newer
            // results.
            loadJob?.cancel()
            loadJob = AStockCore.mainScope.launch(Dispatchers.IO) {
                try {
                    val result = AStockCore.queryCode(keyword)

                    // Swing components are built and swapped only on the main dispatcher.
                    withContext(Dispatchers.Main) {
                        val codeList = buildCodeList(result) {
                            callback(it)
                            AStockTelemetry.ADD_CODE.log(source, it.code)
                            // Always reports success, so a row's button disables after a single
                            // add.
                            true
                        }
                        codeListScrollPane.setViewportView(codeList)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
