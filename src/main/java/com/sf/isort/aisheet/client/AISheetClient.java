/*
 * Keeps one Netty TCP client connection to the configured host and port, and reconnects after it
 * drops. The constructor starts the Looper over a queue and builds the Bootstrap. connect() blocks
 * the caller until the channel closes, then schedules itself again four seconds later on a
 * one-thread executor, unless close() has set the closed flag. Each channel gets a fresh pipeline
 * from PLCInitializer. The last handler in that pipeline puts decoded non-heartbeat messages into
 * the same queue the Looper was given.
 */
package com.sf.isort.aisheet.client;

import com.sf.isort.aisheet.client.coder.AISheetByteToMessageDecoder;
import com.sf.isort.aisheet.client.coder.AISheetMessageToByteEncoder;
import com.sf.isort.aisheet.client.handler.AISheetConnectedHandler;
import com.sf.isort.aisheet.client.handler.InAISheetMessageHandler;
import com.sf.isort.aisheet.client.handler.LoggingHandler;
import com.sf.isort.aisheet.protocol.InAISheetMessage;
import com.sf.isort.support.dispatcher.Looper;
import com.sf.isort.support.dispatcher.MessageQueue;
import com.sf.isort.support.event.Event;
import com.sf.isort.support.event.impl.StartedEvent;
import com.sf.isort.support.listener.EventListener;
import com.sf.isort.support.listener.MessageListener;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * AI面单客户端
 */
public class AISheetClient {

    /**
     * 重连定时线程
     */
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    /**
     * 绑定线程池
     */
    private NioEventLoopGroup workGroup = new NioEventLoopGroup();
    /**
     * 服务端地址和端口
     */
    private String host;
    private int port;
    /**
     * 服务
     */
    private Bootstrap bootstrap;
    /**
     * 连接返回
     */
    private ChannelFuture channelFuture;
    /**
     * 业务线程
     */
    private Looper<InAISheetMessage> looper;
    /**
     * 消息队列
     */
    private MessageQueue<InAISheetMessage> queue = new MessageQueue<>();
    /**
     * 客户端事件监听
     */
    private EventListener<Event> eventListener;
    /**
     * 客户端标识
     */
    private String identify = "PLC_REQ";
    /**
     * 主动关闭标志位，置位后不再重连
     */
    private boolean closed = false;


    /**
     * 构造函数
     *
     * @param identify          客户端标识
     * @param host              服务端地址
     * @param port              服务端端口
     * @param messageListener   消息监听函数
     * @param eventListener     事件监听函数
     */
    public AISheetClient(String identify, String host, int port, MessageListener<InAISheetMessage> messageListener, EventListener<Event> eventListener) {
        this.host = host;
        this.port = port;
        this.identify = identify;
        // The queue passed here is the one InAISheetMessageHandler fills, which is how inbound
        // messages reach messageListener outside the pipeline.
        this.looper = new Looper<>(queue, messageListener);
        this.eventListener = eventListener;

        //启动消息循环
        looper.loop();

        //配置连接参数
        this.bootstrap = new Bootstrap();
        this.bootstrap.group(workGroup).channel(NioSocketChannel.class).option(ChannelOption.TCP_NODELAY, true).handler(new PLCInitializer());
    }

    /**
     * 连接服务端，阻塞直至连接关闭
     */
    public void connect() {
        try {
            // Every attempt clears the flag, scheduled retries included, and only close() sets it.
            closed = false;
            // 连接到服务器
            this.channelFuture = bootstrap.connect(host, port).sync();
            // 监听channel关闭
            this.channelFuture.channel().closeFuture().sync();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs when connect() or the close wait throws. So with the
            // server unreachable, a new attempt starts every 4 seconds on the executor thread
            // rather than the caller's.
            if (!closed) {
                //未主动关闭时，4秒后重新连接
                executor.schedule(this::connect, 4, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * 关闭/停止客户端操作
     */
    public void close() {
        // Set before closing the channel, so the connect() blocked on closeFuture sees it in its
        // finally block and schedules no retry.
        this.closed = true;
        if (channelFuture != null) channelFuture.channel().close();
        if (workGroup != null) workGroup.shutdownGracefully();

        StartedEvent startedEvent = new StartedEvent(this, false);
        eventListener.handle(startedEvent);

        looper.close();
        // shutdownNow also drops a retry already scheduled. The group and executor are not
        // recreated, so a closed client cannot connect again.
        executor.shutdownNow();
    }

    /**
     * 通道初始化
     */
    class PLCInitializer extends ChannelInitializer<Channel> {
        @Override
        protected void initChannel(Channel ch) throws Exception {
            // Reader idle fires after 10 s without reads and writer idle after 4 s without writes;
            // AISheetConnectedHandler turns these into a disconnect and a heartbeat.
            ch.pipeline().addLast(new IdleStateHandler(10, 4, 10));
            ch.pipeline().addLast(new AISheetConnectedHandler(identify, eventListener));
            ch.pipeline().addLast(new AISheetByteToMessageDecoder(identify));
            ch.pipeline().addLast(new AISheetMessageToByteEncoder());
            ch.pipeline().addLast(new LoggingHandler(identify));
            // Inbound data runs through the decoder, then LoggingHandler, then
            // InAISheetMessageHandler. Writes from the channel run back through LoggingHandler and
            // then the encoder, so logging sees message objects in both directions.
            ch.pipeline().addLast(new InAISheetMessageHandler(queue));
        }
    }

}
