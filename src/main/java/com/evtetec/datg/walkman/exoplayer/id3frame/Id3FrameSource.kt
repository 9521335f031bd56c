/*
 * Routes a generic ID3 frame to the abstract handle overload for its concrete ExoPlayer frame
 * class. Subclasses implement the eight typed overloads and expose their results through
 * infoObserver and metadataObserver. A frame of any other class is logged rather than handled.
 */
package com.evtetec.datg.walkman.exoplayer.id3frame

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.walkman.model.Metadata
import com.google.android.exoplayer2.metadata.id3.ApicFrame
import com.google.android.exoplayer2.metadata.id3.BinaryFrame
import com.google.android.exoplayer2.metadata.id3.ChapterFrame
import com.google.android.exoplayer2.metadata.id3.ChapterTocFrame
import com.google.android.exoplayer2.metadata.id3.CommentFrame
import com.google.android.exoplayer2.metadata.id3.GeobFrame
import com.google.android.exoplayer2.metadata.id3.Id3Frame
import com.google.android.exoplayer2.metadata.id3.PrivFrame
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import rx.Observable
import rx.subjects.PublishSubject

/**
 * Dispatches ID3 frames to the handler for their concrete frame type and exposes
 * info and metadata observables.
 */
abstract class Id3FrameSource {
    /**
     * Declared as Observable so callers cannot push into it. The base class only creates empty
     * subjects and never emits to them, and open var lets a subclass replace either one.
     */
    internal open var infoObserver: Observable<Pair<String, String>> = PublishSubject.create()
    internal open var metadataObserver: Observable<Metadata> = PublishSubject.create()

    companion object {
        private val TAG = "Id3FrameSource"
    }

    abstract fun handle(frame: TextInformationFrame)
    abstract fun handle(frame: ApicFrame)
    abstract fun handle(frame: ChapterFrame)
    abstract fun handle(frame: ChapterTocFrame)
    abstract fun handle(frame: GeobFrame)
    abstract fun handle(frame: PrivFrame)
    abstract fun handle(frame: BinaryFrame)
    abstract fun handle(frame: CommentFrame)

    /**
     * Typed overloads cannot be reached through an Id3Frame reference, so callers holding only the
     * base type enter here.
     */
    fun handle(frame: Id3Frame) {
        // Smart casting inside each branch makes Kotlin pick the typed overload rather than
        // recurse into this method. The first matching branch wins, and the else branch logs the
        // frame's toString under TAG.
        when(frame) {
            is ApicFrame -> handle(frame)
            is BinaryFrame -> handle(frame)
            is ChapterFrame -> handle(frame)
            is ChapterTocFrame -> handle(frame)
            is CommentFrame -> handle(frame)
            is GeobFrame -> handle(frame)
            is PrivFrame -> handle(frame)
            is TextInformationFrame -> handle(frame)
            else -> Groot.info(Id3FrameSource.TAG, frame.toString())
        }
    }
}
