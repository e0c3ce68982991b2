/*
 * Finds focus targets below this focus-properties node and calls invalidateFocusTarget on each,
 * using the bit mask targetKind against each node's kind sets. A stack holds the nodes still to
 * search. A chain whose aggregateChildKindSet lacks the mask is skipped in favour of its
 * layout-node children. Otherwise the chain is scanned to the first node whose own kindSet
 * matches, and that node or its matching delegates are handled through a second stack, with
 * nothing beneath them visited.
 */
package androidx.compose.ui.focus

import androidx.compose.foundation.layout.y_2
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.Modifier
import androidx.compose.ui.internal.InlineClassHelperKt
import androidx.compose.ui.node.DelegatableNodeKt
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.NodeKind

public fun FocusPropertiesModifierNode.invalidateFocusProperties() {
    val targetKind = NodeKind.constructor_impl(1024)
    // Precondition: the node must be attached, or an IllegalStateException is thrown before any
    // traversal starts.
    if (!node.isAttached) {
        InlineClassHelperKt.throwIllegalStateException("visitChildren called on an unattached node")
    }
    var stack: MutableVector<Modifier.Node>? = null
    val firstChild = node.child
    // With no child in this node's own chain, the stack is seeded through addLayoutNodeChildren
    // instead of with the next modifier.
    if (firstChild == null) {
        DelegatableNodeKt.addLayoutNodeChildren(MutableVector(arrayOfNulls<Modifier.Node>(16), 0).also { stack = it }, node, false)
    } else {
        MutableVector(arrayOfNulls<Modifier.Node>(16), 0).also { stack = it }.add(firstChild)
    }
    while (stack!!.size != 0) {
        val childNode = y_2.k(stack!!, 1) as Modifier.Node
        // Nothing in this chain carries the mask, so the chain is skipped and the search moves on
        // through addLayoutNodeChildren.
        if ((childNode.aggregateChildKindSet and targetKind) == 0) {
            DelegatableNodeKt.addLayoutNodeChildren(stack!!, childNode, false)
            continue
        }
        var n: Modifier.Node? = childNode
        while (n != null) {
            if ((n.kindSet and targetKind) != 0) {
                var delegatingStack: MutableVector<Modifier.Node>? = null
                while (n != null) {
                    if (n is FocusTargetNode) {
                        FocusTargetNodeKt.invalidateFocusTarget(n)
                    } else if ((n.kindSet and targetKind) != 0 && n is DelegatingNode) {
                        // count tallies matching delegates; with delegates A (match), B (no), C
                        // (match), A first replaces n, then on C both A and C go onto
                        // delegatingStack and n becomes null.
                        var count = 0
                        var delegate = n.delegate
                        while (delegate != null) {
                            if ((delegate.kindSet and targetKind) != 0) {
                                count++
                                if (count == 1) {
                                    n = delegate
                                } else {
                                    delegatingStack = delegatingStack ?: MutableVector(arrayOfNulls<Modifier.Node>(16), 0)
                                    if (n != null) {
                                        delegatingStack.add(n)
                                        n = null
                                    }
                                    delegatingStack.add(delegate)
                                }
                            }
                            delegate = delegate.child
                        }
                        if (count == 1) continue // Continue the outer inner loop (which replaced node n)
                    }
                    // After a FocusTargetNode, or a delegating node with zero or several matches,
                    // the next node comes from delegatingStack, and null there ends this loop.
                    n = delegatingStack?.let { DelegatableNodeKt.pop(it) }
                }
                break // break out of the outer 'n' loop
            }
            n = n.child
        }
    }
}
