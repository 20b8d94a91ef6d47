/*
 * Renders the dashboard from the view model's uiState flow, while the two text fields and the
 * licence message live only in remembered local state. Saving the address hands the typed text to
 * the view model and then copies back the value it stored, so the field shows the stored form
 * rather than the raw input. Verifying a key goes through a callback, and only a valid answer
 * stores the key. The selected tab decides which loading flag, error and list go into TabContent,
 * whose Retry calls that tab's refresh method.
 */
package com.lansavik.livesignals.ui.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.NavKey
import com.lansavik.livesignals.data.RecommendedBroker
import com.lansavik.livesignals.data.TradeResult
import com.lansavik.livesignals.data.TradeSignal
import com.lansavik.livesignals.theme.GoldPrimary
import com.lansavik.livesignals.theme.LossRed
import com.lansavik.livesignals.theme.NavyBg
import com.lansavik.livesignals.theme.NavySurface
import com.lansavik.livesignals.theme.NeonBuy
import com.lansavik.livesignals.theme.NeonSell
import com.lansavik.livesignals.theme.OrangeWarning
import com.lansavik.livesignals.theme.ProfitGreen
import com.lansavik.livesignals.theme.TextSecondary

/**
 * The dashboard: server address and licence key on top, then the Signals, Results and Brokers
 * tabs, each with its own loading indicator, error and Retry.
 */
@Composable
fun MainScreen(
    navigate: (NavKey) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: MainScreenViewModel = viewModel()
) {
    // collectAsState recomposes the screen on each new uiState, so every read of uiState below
    // sees the latest snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // remember seeds the field only once, from the first baseUrl; later changes to the stored
    // address reach the field only through the Save handler below.
    var urlInput by remember { mutableStateOf(uiState.baseUrl) }
    var keyInput by remember { mutableStateOf("") }
    // Null hides the message line; it keeps the last verification outcome until the next one
    // replaces it.
    var licenseMessage by remember { mutableStateOf<String?>(null) }

    Surface(Modifier.fillMaxSize(), color = NavyBg) {
        Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            InputRow(urlInput, { urlInput = it }, "Server address", "Save") {
                viewModel.updateBaseUrl(urlInput)
                urlInput = viewModel.uiState.value.baseUrl
            }
            InputRow(keyInput, { keyInput = it }, "Licence key", "Verify") {
                // Captures the key at click time, so the key stored on success is the one that was
                // checked, even if the field is edited before the callback runs.
                val key = keyInput
                // Three outcomes: null means no usable answer, a valid result stores the key and
                // shows its expiry, and anything else shows the server's status, e.g. "Licence
                // invalid: invalid".
                viewModel.verifyLicense(key) { result ->
                    licenseMessage = when {
                        result == null -> "Could not verify the licence"
                        result.isValid -> {
                            // setLicenseKey is called only here, so a refused or failed check
                            // never stores the typed key.
                            viewModel.setLicenseKey(key)
                            "Licence valid until ${result.expiry}"
                        }
                        else -> "Licence invalid: ${result.status}"
                    }
                }
            }
            licenseMessage?.let { Text(it, color = GoldPrimary) }

            // The tab row is indexed by ordinal, and the tabs below are emitted in the same
            // AppTab.entries order, so the highlighted tab matches the selected one.
            PrimaryTabRow(selectedTabIndex = uiState.selectedTab.ordinal, containerColor = NavySurface) {
                AppTab.entries.forEach { tab ->
                    Tab(
                        selected = tab == uiState.selectedTab,
                        onClick = { viewModel.switchTab(tab) },
                        text = { Text(tab.name) }
                    )
                }
            }

            // The when covers every AppTab, so adding a tab will not compile until it gets a
            // branch here.
            when (uiState.selectedTab) {
                AppTab.Signals -> TabContent(uiState.signalsLoading, uiState.signalsError, viewModel::refreshSignals) {
                    items(uiState.signals) { SignalCard(it) }
                }
                AppTab.Results -> TabContent(uiState.resultsLoading, uiState.resultsError, viewModel::refreshResults) {
                    // With no stats the summary row is left out and only the result cards are
                    // listed.
                    uiState.stats?.let { stats ->
                        item { Text("Win rate ${stats.winRate}%   Total pips ${stats.totalPips}", fontWeight = FontWeight.Bold) }
                    }
                    items(uiState.results) { ResultCard(it) }
                }
                AppTab.Brokers -> TabContent(uiState.brokersLoading, uiState.brokersError, viewModel::refreshBrokers) {
                    items(uiState.brokers) { BrokerCard(it) }
                }
            }
        }
    }
}

@Composable
private fun InputRow(value: String, onValueChange: (String) -> Unit, label: String, action: String, onClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // weight(1f) lets the field take the width left over after the button.
        OutlinedTextField(value, onValueChange, Modifier.weight(1f), label = { Text(label) }, singleLine = true)
        Button(onClick = onClick) { Text(action) }
    }
}

/** Previous items stay listed while a reload runs or after it fails. */
@Composable
private fun TabContent(loading: Boolean, error: String?, onRetry: () -> Unit, content: LazyListScope.() -> Unit) {
    // The spinner and the error both sit above the list rather than replacing it, so they can
    // appear together with old items.
    if (loading) CircularProgressIndicator(Modifier.padding(8.dp))
    if (error != null) {
        Text(error, color = MaterialTheme.colorScheme.error)
        Button(onClick = onRetry) { Text("Retry") }
    }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
}

@Composable
private fun ItemCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // fillMaxWidth is chained after the caller's modifier, so BrokerCard's clickable covers the
    // whole card.
    Card(modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = NavySurface)) {
        Column(Modifier.padding(12.dp)) { content() }
    }
}

@Composable
private fun SignalCard(signal: TradeSignal) = ItemCard {
    Row {
        Text(signal.pair, Modifier.weight(1f), fontWeight = FontWeight.Bold)
        // Only the exact string "BUY" gets the buy colour; any other value, including "buy", is
        // shown in the sell colour.
        Text(signal.action, color = if (signal.action == "BUY") NeonBuy else NeonSell)
    }
    // A locked signal hides entry, stop loss and targets but still shows pair, action, status and
    // date.
    if (signal.isLocked) {
        Text("Locked: a valid licence key shows this signal", color = OrangeWarning)
    } else {
        Text("Entry ${signal.entry}   SL ${signal.sl}")
        Text("TP1 ${signal.tp1}   TP2 ${signal.tp2}   TP3 ${signal.tp3}")
    }
    Text(signal.statusText, color = parseColor(signal.statusColor, GoldPrimary))
    Text(signal.date, color = TextSecondary)
}

@Composable
private fun ResultCard(result: TradeResult) = ItemCard {
    Text(result.title, fontWeight = FontWeight.Bold)
    Text("${result.pair} ${result.action}   Entry ${result.entry}   Exit ${result.exit}")
    // The colour follows isLoss alone; pipsText is shown exactly as received.
    Text(result.pipsText, color = if (result.isLoss) LossRed else ProfitGreen)
    Text("${result.durationText}   ${result.date}", color = TextSecondary)
}

@Composable
private fun BrokerCard(broker: RecommendedBroker) {
    // The handler is read during composition because CompositionLocal.current is composable and
    // cannot be called inside the click lambda.
    val uriHandler = LocalUriHandler.current
    // The tap opens brokerUrl through the platform; MainActivityTest expects an ACTION_VIEW intent
    // with that URL as its data.
    ItemCard(Modifier.clickable { uriHandler.openUri(broker.brokerUrl) }) {
        Text(broker.name, color = parseColor(broker.color, GoldPrimary), fontWeight = FontWeight.Bold)
        Text(broker.description)
    }
}

/** Colours come from the server as strings such as "#00E676"; one that does not parse falls back. */
private fun parseColor(value: String, fallback: Color): Color =
    runCatching { Color(android.graphics.Color.parseColor(value)) }.getOrDefault(fallback)
