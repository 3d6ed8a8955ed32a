/*
 * Resolves the position and size of one axis of a ConstraintWidgetContainer; the container's
 * horizontal and vertical objects are used as this type, each with start and end anchors and a
 * dimension. Links between anchors are recorded in both directions through targets and dependents
 * lists by addAnchor and connectToDimension. applyConstraint reads the two target anchors,
 * resolves the dimension from behavior when the axis is a match constraint, then places start and
 * end using margins and bias. Subclasses supply the compute steps and canResolve.
 */
package app.layout;

import widgets.ConstraintAnchor;
import widgets.ConstraintWidgetContainer;

/**
 * 约束元素类
 */
public abstract class ConstraintWidget implements Solver {

    enum Alignment {
        NONE,
        START,
        END,
        CENTER
    }

    abstract void computeStart();

    abstract void computeEnd();

    abstract void computeSize();

    abstract boolean canResolve();

    /**
     * Selects the rule in resolveDimension: 0 clamps a fixed size, 1 takes the smaller of the
     * clamped wrap size and the span, 2 uses a percent of the parent, and 3 uses the aspect ratio.
     * Other values leave the dimension unresolved.
     */
    public int behavior;
    AnchorListener anchorListener;
    ConstraintWidgetContainer widget;
    /**
     * Shared with anchors that connectToDimension links to it; its resolved flag, not the resolved
     * field below, gates getResolvedSize and applyConstraint.
     */
    ResolutionDimension dimension = new ResolutionDimension(this);
    public int resolvedDimension = 0;
    protected ConstraintWidgetContainer.DimensionBehaviour matchType;
    /**
     * Separate from dimension.resolved; only isResolved reads it here.
     */
    boolean resolved = false;
    public ResolutionAnchor start = new ResolutionAnchor(this);
    public ResolutionAnchor end = new ResolutionAnchor(this);
    protected Alignment placement = Alignment.NONE;

    /**
     * Keeps the container whose limits, bias, percents and aspect ratio the resolution methods
     * read.
     */
    public ConstraintWidget(ConstraintWidgetContainer container) {
        this.widget = container;
    }

    /**
     * 在这里实现布局规则
     *
     * @param orientation 横向/纵向
     * @param size        元素尺寸
     */
    private void resolveDimension(int orientation, int size) {
        // Resolves only the dimension; start and end are placed afterwards by applyConstraint.
        switch (behavior) {
            case 0:
                // 固定尺寸，按最小/最大尺寸限制
                size = clampToLimits(size, orientation);
                dimension.resolve(size);
                break;
            case 1:
                // Example: a wrap size of 80 with minWidth 100 clamps to 100, and with a 90-pixel
                // span the result is 90.
                int wrapSize = clampToLimits(dimension.wrapSize, orientation);
                // 根据包裹尺寸和约束找到最小值
                size = Math.min(wrapSize, size);
                dimension.resolve(size);
                break;
            case 2:
                // 按父元素尺寸的比例计算
                ConstraintWidgetContainer container = widget.getParent();
                if (container != null) {
                    ConstraintWidget widget = (orientation == 0)
                            ? container.horizontal : container.vertical;
                    if (widget.dimension.resolved) {
                        float percent = (orientation == 0)
                                ? this.widget.horizontalPercent : this.widget.verticalPercent;
                        // Rounds half up: a 300-pixel parent at 0.5 gives (int)(150 + 0.5) = 150.
                        // With no parent, or an unresolved parent axis, the dimension stays
                        // unresolved.
                        int widgetSize = (int) (widget.dimension.value * percent + 0.5f);
                        dimension.resolve(clampToLimits(widgetSize, orientation));
                    }
                }
                break;
            case 3:
                ConstraintWidgetContainer tmp = this.widget;
                if (tmp.horizontal.matchType == ConstraintWidgetContainer.DimensionBehaviour.
                        MATCH_CONSTRAINT && tmp.horizontal.behavior == 3) {
                    // 交叉的匹配约束
                    if (tmp.vertical.matchType ==
                            ConstraintWidgetContainer.DimensionBehaviour.MATCH_CONSTRAINT &&
                            tmp.vertical.behavior == 3) {
                        // Each axis would wait on the other's ratio, so neither is resolved here
                        // and the dimension stays unresolved.
                        return;
                    }
                }
                ConstraintWidget ratioResolver = (orientation == 0) ? tmp.vertical : tmp.horizontal;
                if (ratioResolver.dimension.resolved) {
                    // The ratio is width over height: with ratio 2, a resolved height of 100 gives
                    // a width of 200, and a resolved width of 100 gives a height of 50.
                    float ratio = tmp.getAspectRatio();
                    dimension.resolve((orientation == 1)
                            ? (int) (ratioResolver.dimension.value / ratio + 0.5f)
                            : (int) (ratio * ratioResolver.dimension.value + 0.5f));
                }
                break;
        }
    }

    /**
     * Empty here, so this type reacts to no solver update unless a subclass overrides it.
     */
    @Override
    public void update(Solver solver) {
    }

    /**
     * Makes start depend on end at a fixed offset and records start among end's dependents, so the
     * link is known from both sides; a later call overwrites offset.
     */
    protected final void addAnchor(ResolutionAnchor start, ResolutionAnchor end, int offset) {
        start.targets.add(end);
        start.offset = offset;
        end.dependents.add(start);
    }

    /**
     * Like addAnchor, but start also depends on dimension scaled by factor; the dimension is
     * stored on start, and start joins the dimension's dependents.
     */
    protected final void connectToDimension(ResolutionAnchor start, ResolutionAnchor end,
                                            int factor, ResolutionDimension dimension) {
        start.targets.add(end);
        start.targets.add(dimension);
        start.dimensionFactor = factor;
        start.dimension = dimension;
        end.dependents.add(start);
        dimension.dependents.add(start);
    }

    /**
     * 根据最小和最大尺寸限制组件尺寸
     */
    protected final int clampToLimits(int size, int orientation) {
        // A max of 0 or less means no upper limit. The min is applied first, so the max wins when
        // min exceeds max. Example: minWidth 20, maxWidth 100 and size 150 give 100; size 10 gives
        // 20.
        int result;
        if (orientation == 0) {
            int max = widget.maxWidth;
            result = Math.max(widget.minWidth, size);
            if (max > 0) {
                result = Math.min(max, result);
            }
            if (result == size) {
                return size;
            }
        } else {
            int max = widget.maxHeight;
            result = Math.max(widget.minHeight, size);
            if (max > 0) {
                result = Math.min(max, result);
            }
            if (result == size) {
                return size;
            }
        }
        return result;
    }

    /**
     * 根据约束目标的类型返回对应的 ResolutionAnchor
     */
    protected final ResolutionAnchor getTargetAnchor(ConstraintAnchor anchor) {
        // Maps the target's side to the owner's resolution anchor whatever the orientation; a
        // missing target or an unlisted type gives null.
        if (anchor.target == null) {
            return null;
        }
        ConstraintWidgetContainer owner = anchor.target.owner;
        ResolutionAnchor targetAnchor = null;
        switch (anchor.target.type) {
            case TOP:
                targetAnchor = owner.vertical.start;
                break;
            case BOTTOM:
                targetAnchor = owner.vertical.end;
                break;
            case LEFT:
                targetAnchor = owner.horizontal.start;
                break;
            case RIGHT:
                targetAnchor = owner.horizontal.end;
                break;
            case BASELINE:
                targetAnchor = owner.vertical.baseline;
                break;
            default:
                break;
        }
        return targetAnchor;
    }

    /**
     * 按方向和约束目标的类型返回起点或终点的 ResolutionAnchor
     */
    protected final ResolutionAnchor getTargetDimension(ConstraintAnchor anchor, int orientation) {
        // Unlike getTargetAnchor, the axis comes from orientation: LEFT and TOP both map to start,
        // RIGHT and BOTTOM to end, and baseline or any other type gives null.
        if (anchor.target == null) {
            return null;
        }
        ConstraintWidgetContainer owner = anchor.target.owner;
        ResolutionAnchor targetAnchor = null;
        ConstraintWidget targetWidget = orientation == 0 ?
                owner.horizontal : owner.vertical;
        switch (anchor.target.type) {
            case LEFT:
            case TOP:
                targetAnchor = targetWidget.start;
                break;
            case RIGHT:
            case BOTTOM:
                targetAnchor = targetWidget.end;
                break;
            default:
                break;
        }
        return targetAnchor;
    }

    /**
     * 返回元素尺寸
     */
    public long getResolvedSize() {
        // Returns 0 until the dimension resolves.
        if (dimension.resolved) {
            return dimension.value;
        }
        return 0;
    }

    /**
     * 返回布尔值表示是否已经解析这个元素
     */
    public boolean isResolved() {
        return resolved;
    }

    /**
     * 应用约束到元素上，跟随约束求解
     */
    protected void applyConstraint(Solver solver, ConstraintAnchor anchor1, ConstraintAnchor anchor2,
                                   int orientation) {
        // Does nothing until both targets exist and are resolved. Example with bias 0.5: targets
        // at 0 and 200, no margins and a resolved size of 100 give start (int)(0 + 0.5 + 100 *
        // 0.5) = 50 and end 150.
        ResolutionAnchor resolutionAnchor1 = getTargetAnchor(anchor1);
        ResolutionAnchor resolutionAnchor2 = getTargetAnchor(anchor2);
        if (resolutionAnchor1 != null && resolutionAnchor2 != null
                && resolutionAnchor1.resolved && resolutionAnchor2.resolved) {
            int left = resolutionAnchor1.value + anchor1.getMargin();
            int right = resolutionAnchor2.value - anchor2.getMargin();
            int size = right - left;
            // Only a match-constraint axis derives its size from the span; any other axis must
            // already have a resolved dimension, or the method returns below.
            if (dimension.resolved == false &&
                    matchType == ConstraintWidgetContainer.DimensionBehaviour.MATCH_CONSTRAINT) {
                resolveDimension(orientation, size);
            }
            if (dimension.resolved == false) {
                return;
            }
            // When the size fills the span exactly, bias does not matter and both ends sit on the
            // margins.
            if (dimension.value == size) {
                this.start.resolve(left);
                end.resolve(right);
                return;
            }
            float bias = (orientation == 0)
                    ? widget.getHorizontalBias() : widget.getVerticalBias();
            // Both sides pointing at one anchor centre the widget on it, ignoring margins and
            // bias: a target at 100 and a size of 40 give start (int)(100 + 0.5 - 20) = 80 and end
            // 120.
            if (resolutionAnchor1 == resolutionAnchor2) {
                left = resolutionAnchor1.value;
                right = resolutionAnchor2.value;
                bias = 0.5f;
            }
            int x1 = (int) (left + 0.5f + (right - left - dimension.value) * bias);
            this.start.resolve(x1);
            end.resolve(this.start.value + dimension.value);
        }
    }

    /**
     * Hooks with no behaviour here, called around resolution only if a subclass or caller uses
     * them.
     */
    protected void onPreResolve(Solver solver) {}

    protected void onPostResolve(Solver solver) {}
}
